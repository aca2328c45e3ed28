/*
 * Lists help topics read from two parallel string-array resources. Tapping a row, or its button,
 * opens ViewHelpContent with that topic's title and text. The home button and the options menu
 * start ViewHome, or ViewLogin for exit. The list is rebuilt from resources each time the activity
 * resumes.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

public class ViewHelp extends Activity 
{
	//UI element
	private ImageButton _buttonHome;
	private ListView _listviewList;
	
	private String[] _arrayHelpList;
	private String[] _arrayHelpContent;
	
	/**
	 * Static, so it is shared by every instance; onCreate resets it to 0.
	 */
	public static int _from;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Must come before setContentView, since window features can't be requested once content
	    // is set.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.help);
		_from = 0;
		
		initUIElement();
	}
	
	//重新显示时刷新界面
	@Override
	public void onResume()
	{
		// Runs right after onCreate and on every return to this activity. Each time it re-reads
		// the arrays and attaches a new adapter.
		super.onResume();
		initUIElement();    //初始化界面元素
	}
	
	/**
	 * 从资源中读取帮助列表并显示在界面上
	 */
	public void initUIElement()
	{
		//设置主页按钮的点击
		_buttonHome = (ImageButton)this.findViewById(R.id.help_list_btn_home);
		_buttonHome.setOnClickListener(new View.OnClickListener()     //添加按键监听，onClick()
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(ViewHelp.this, ViewHome.class);    //activity跳转
				ViewHelp.this.startActivity(myIntent);
			}
		});
		
		//获得帮助列表
		_arrayHelpList = getResources().getStringArray(R.array.help_list);
		//获得帮助内容
		_arrayHelpContent = getResources().getStringArray(R.array.help_content);
		
		ListViewAdapter lvAdapter = new ListViewAdapter(this);  // ListView 组件的数据操作器
		_listviewList = (ListView)this.findViewById(R.id.help_list_list);
		_listviewList.setAdapter(lvAdapter);
	}
	
	//加载菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater menuInflater = getMenuInflater();     //声明一个实例
		menuInflater.inflate(R.menu.menu, menu);     //通过资源文件生成相应的menu
		return true;      
	}

	@Override
	//响应onCreateOptionsMenu建立的controller事件
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.menu_home:
			Intent myIntent0 = new Intent(this, ViewHome.class);    //activity跳转
			startActivity(myIntent0);
			break;
			
		case R.id.menu_exit:
			Intent myIntent1 = new Intent(this, ViewLogin.class);    //activity跳转
			// If ViewLogin is already in the task, the activities above it are closed rather than
			// stacking a new login screen on top.
			myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent1);
			break;
			
		}
		// Returns false after either action, and unmatched items also reach this line.
		return false;
	}
	
	/**
	 * 帮助列表每一项的控件
	 */
	public final class ViewHolder
	{
		public TextView _tv;    //标题
		public TextView _btn;    //点击查看详情按钮
	}

	/**
	 * ListView数据操作器
	 */
	
	public class ListViewAdapter extends BaseAdapter
	{
		private LayoutInflater _inflater;
		private Context _context;
		
		public ListViewAdapter(Context context)
		{
			this._inflater = LayoutInflater.from(context);
			this._context = context;
		}
		
		// 获取数据的数目
		public int getCount()
		{
			// The row count follows help_list alone.
			return _arrayHelpList.length;
		}

		// 获取数据项的数据
		public Object getItem(int position)
		{
			return null;
		}

		// 得到数据项的ID
		public long getItemId(int position)
		{
			return 0;
		}

		// 获取数据项的View对象，该View对象在布局文件中设计制作
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final View rowView;
			ViewHolder holder = null;
			// Recycled rows keep their holder as a tag, so child views are looked up only when a
			// row is first inflated.
			if (convertView == null) 
			{
				holder = new ViewHolder();
				convertView = _inflater.inflate(R.layout.help_item, null);
				//设置标题
				holder._tv = (TextView) convertView
						.findViewById(R.id.th_help_list_item_text);
				//设置查看详情按钮
				holder._btn = (TextView) convertView
						.findViewById(R.id.th_help_list_item_button);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
		
			// Final copy so the button's listener can mark this row selected.
			rowView = convertView;
			
			//显示数据项内容
			holder._tv.setText(_arrayHelpList[position]);
			
			// The button and the whole row open the same topic. Both listeners capture position,
			// so each bind on a recycled view replaces them with the new position.
			holder._btn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					rowView.setSelected(true);
					Intent myIntent = new Intent(_context, ViewHelpContent.class);    //activity跳转
					myIntent.putExtra("title", _arrayHelpList[position]);
					myIntent.putExtra("content", _arrayHelpContent[position]);
					_context.startActivity(myIntent);
				}
			}); 
			
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					view.setSelected(true);
					Intent myIntent = new Intent(_context, ViewHelpContent.class);    //activity跳转
					myIntent.putExtra("title", _arrayHelpList[position]);
					myIntent.putExtra("content", _arrayHelpContent[position]);
					_context.startActivity(myIntent);
				}
			});
			
			return convertView;
		}
	}
}
