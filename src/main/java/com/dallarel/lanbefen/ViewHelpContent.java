/*
 * Shows one help topic whose title and text come from the "title" and "content" extras that
 * ViewHelp puts on the launching intent. A back button finishes this activity. The home button and
 * the menu lead to ViewHome, or to ViewLogin for exit.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class ViewHelpContent extends Activity 
{
	//UI element		
	private TextView _tvTitle;
	private TextView _tvContent;
	
	private ImageButton _ibHome;
	private Button _btnBack;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.help_content);

		initUIElement(this);
	}
	
	/**
	 * 显示传入的帮助标题与内容
	 * @param context
	 */
	public void initUIElement(Context context)
	{
		//获取界面元素
		_tvTitle = (TextView)this.findViewById(R.id.help_content_title);
		_tvContent = (TextView)this.findViewById(R.id.help_content_content);
		
		_ibHome = (ImageButton)this.findViewById(R.id.help_content_btn_home);
		_ibHome.setOnClickListener(new View.OnClickListener()     //添加按键监听，onClick()
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(ViewHelpContent.this, ViewHome.class);    //activity跳转
				ViewHelpContent.this.startActivity(myIntent);
			}
		});
		
		//设置帮助标题与内容
		Bundle bundle = this.getIntent().getExtras();
		String title = (String) bundle.get("title");
		String content = (String) bundle.get("content");
		
		_tvTitle.setText(title);
		_tvContent.setText(content);
		
		_btnBack = (Button)this.findViewById(R.id.help_content_btn_back);
		_btnBack.setOnClickListener(new View.OnClickListener()     //添加按键监听，onClick()
		{
			public void onClick(View v)
			{
				// Finishing returns to the activity beneath this one in the back stack, such as
				// the help list.
				ViewHelpContent.this.finish();

			}
		});

		// This second listener replaces the one set above; both start ViewHome.
		_ibHome.setOnClickListener(new View.OnClickListener()     //添加按键监听，onClick()
		{
			public void onClick(View v)
			{
				Intent myIntent = new Intent(ViewHelpContent.this, ViewHome.class);    //activity跳转
				ViewHelpContent.this.startActivity(myIntent);
			}
		});
		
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
			// If ViewLogin is already in the task, the activities above it are closed instead of
			// stacking a new one.
			myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent1);
			break;
			
		}
		return false;
	}
}
