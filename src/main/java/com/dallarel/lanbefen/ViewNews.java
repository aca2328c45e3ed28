/*
 * Shows two tabs over one list. Tapping a tab recolors both labels through setUnselectedAll, then
 * calls switchContent, which attaches a new ListViewAdapter for that tab's index. The adapter is
 * an inner class that reads its rows from the activity's Data_Content, which initUIElement fills
 * once with fixed sample strings, so Data_Content must exist before any adapter is attached. Index
 * 0 selects the neighbour arrays and index 1 the survey arrays. The home button and the options
 * menu start other activities.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class ViewNews extends Activity {
	// Static sample entries for the neighbour and survey news lists
	public class Data_Content{
		public int _neighbourLen = 10;
		public int _surveyLen = 12;
		public String _neighbourTitle[] = new String[_neighbourLen];
		public String _neighbourDetail[] = new String[_neighbourLen];
		public String _surveyTitle[] = new String[_surveyLen];
		public String _surveyDetail[] = new String[_surveyLen];
		
		/**
		 * i%3 cycles through three fixed entries. Of the 10 neighbour slots, indices 0, 3, 6 and 9
		 * get the first entry, 1, 4 and 7 the second, and 2, 5 and 8 the third, while each survey
		 * entry fills 4 of the 12 survey slots. Since i is never negative, every slot falls into
		 * one of the three branches and no element stays null.
		 */
		public Data_Content(){
			for(int i=0;i<_neighbourLen;++i){
				if(i%3 == 0){
					_neighbourTitle[i]="金小刚  于 2011-01-06 15:22";
					_neighbourDetail[i]="参加了调查：天会用户体验调查";
				}
				else if(i%3 == 1){
					_neighbourTitle[i]="张小天  于 2011-01-06 15:22";
					_neighbourDetail[i]="兑换了神州行 100 元充值卡";
				}
				else if(i%3 == 2){
					_neighbourTitle[i]="王小菜  于 2011-01-06 15:22";
					_neighbourDetail[i]="刚刚注册为天会会员";
				}
			}
			for(int j=0;j<_surveyLen;++j){
				if(j%3 == 0){
					_surveyTitle[j]="天会 于 2011-01-06 15:22";
					_surveyDetail[j]="发布了调查：天会用户体验调查";
				}
				else if(j%3 == 1){
					_surveyTitle[j]="天会 于 2011-01-06 15:22";
					_surveyDetail[j]="发布了有奖调查：您最喜爱的春节联欢晚会节目";
				}
				else if(j%3 == 2){
					_surveyTitle[j]="天会 于 2011-01-06 15:22";
					_surveyDetail[j]="发布了通知：天会即将发布手机版天会调查";
				}
			}
		}
	}//end of Data_Content
	private ImageButton 		_btnHome;
	private ImageButton 		_btnMenu;
	private TextView 			_tvNeighbor;
	private TextView 			_tvSurvey;
	private ListView 			_lvContent;
	private String[] 			_arrayHelpList;
	private int 				_menuIndex;
	private Data_Content 		_dataContent;
	// Labels of the two news categories
	final CharSequence[] items = {"友邻动态", "调查动态"};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if the order is
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);
		initUIElement();
	}
	
	public void initUIElement(){
		// Created before any adapter exists, since ListViewAdapter reads its counts and strings
		// from this field.
		_dataContent=new Data_Content();
		_btnHome=(ImageButton)findViewById(R.id.news_btn_home);
		_btnHome.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
				Intent myIntent = new Intent(ViewNews.this,ViewHome.class);
		         startActivity(myIntent);
			}	
    	});

		_tvNeighbor=(TextView)findViewById(R.id.news_tv_menu_1);
		_tvSurvey=(TextView)findViewById(R.id.news_tv_menu_2);
		// Clearing both tabs and then highlighting the neighbour tab gives the same state a tap on
		// that tab produces, which matches the switchContent(0) at the end of this method.
		setUnselectedAll();
		_tvNeighbor.setBackgroundResource(R.drawable.reg_button_unselected);
		_tvNeighbor.setTextColor(Color.WHITE);
		
		_tvNeighbor.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Resetting both tabs first means only the tapped tab keeps the highlighted
				// background and white text.
				setUnselectedAll();
				v.setBackgroundResource(R.drawable.reg_button_unselected);
				((TextView)v).setTextColor(Color.WHITE);
				switchContent(0);
			}
			
		});
		
		_tvSurvey.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setUnselectedAll();
				v.setBackgroundResource(R.drawable.reg_button_unselected);
				((TextView)v).setTextColor(Color.WHITE);
				switchContent(1);
			}
			
		});
		
		_lvContent=(ListView)findViewById(R.id.news_list);
		_arrayHelpList=getResources().getStringArray(R.array.help_list);
		switchContent(0);
	}
	
	/**
	 * A new adapter is built on each switch, so the list starts again from its first row; an id
	 * other than 0 or 1 leaves the current adapter in place.
	 */
	public void switchContent(int id){
		switch (id)
		{
		case 0:
		{
			ListViewAdapter lvAdapter = new ListViewAdapter(this, id);
			_lvContent.setAdapter(lvAdapter);
		}
		break;
		case 1:
		{
			ListViewAdapter lvAdapter = new ListViewAdapter(this, id);
			_lvContent.setAdapter(lvAdapter);
		}
		break;
		default:
			break;
		}
	}
	
	public void setUnselectedAll(){
		_tvNeighbor.setBackgroundResource(0);
		_tvSurvey.setBackgroundResource(0);
		_tvSurvey.setTextColor(Color.BLACK);
		_tvNeighbor.setTextColor(Color.BLACK);
	}

    /**
     * A non-static inner class, so it can read the activity's _dataContent; _id fixes which pair
     * of arrays this adapter shows for its whole lifetime.
     */
    public class ListViewAdapter extends BaseAdapter{
    	private LayoutInflater 	_inflater;
    	private Context			_context;
    	private int				_id;
    	public ListViewAdapter(Context context,int id){
    		// Build a LayoutInflater from the context to create item views dynamically
    		_inflater=LayoutInflater.from(context);
    		_context=context;
    		_id=id;
    	}//end of ListViewAdapter
        /**
         * Gives 10 rows for the neighbour tab and 12 for the survey tab, matching the array
         * lengths, so getView is only asked for positions inside the arrays; any other id gives 0
         * rows.
         */
        public int getCount() {
        	int cnt=0;
            if(_id==0){
            	cnt=_dataContent._neighbourLen;
            }else if(_id==1){
            	cnt=_dataContent._surveyLen;
            }
        	return cnt;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        /**
         * Rows are recycled: only when convertView is null is a row inflated and its child views
         * cached in a ViewHolder tag, and a reused row skips the lookups and only gets new text
         * and a new icon. Position indexes straight into the arrays chosen by _id; for example,
         * position 4 on the survey tab shows the second survey entry, because 4%3 is 1.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
        	// Inflate the item layout and look up its child views
    		if (convertView == null) {
    			holder = new ViewHolder();
    			
    			convertView = _inflater.inflate(R.layout.news_item,  null);
    			holder._tvTitle = (TextView) convertView.findViewById(R.id.news_item_title);
    			holder._tvContent = (TextView) convertView.findViewById(R.id.news_item_detail);
    			holder._iv = (ImageView) convertView.findViewById(R.id.news_item_image);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
        	if(_id==0){
	    		holder._tvTitle.setText(_dataContent._neighbourTitle[position]);
	    		holder._tvContent.setText(_dataContent._neighbourDetail[position]);
	    		holder._iv.setBackgroundResource(R.drawable.news_icon);
        	}//end of if id==0
        	else if(_id==1){
        		holder._tvTitle.setText(_dataContent._surveyTitle[position]);
        		holder._tvContent.setText(_dataContent._surveyDetail[position]);
        		holder._iv.setBackgroundResource(R.drawable.news_icon1);
        	}
            return convertView;
        }	
    }//end of ListAdapter
	public final class ViewHolder {
		public TextView _tvTitle;
		public TextView _tvContent;
		public ImageView _iv;
	}//end of ViewHolder
	
    /* Create the options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /* Handle options menu selection */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Exit starts ViewLogin with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an
        // existing ViewLogin in the task instead of stacking another one on top.
        switch(item.getItemId()){
    	case R.id.menu_home:
    		Intent myIntent0 = new Intent(ViewNews.this,ViewHome.class);
    		startActivity(myIntent0);
    		break;
    	case R.id.menu_exit:
    		Intent myIntent1 = new Intent(ViewNews.this,ViewLogin.class);
    		myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivity(myIntent1);
    		break;    			
    	}
        return false;
    }    
}
