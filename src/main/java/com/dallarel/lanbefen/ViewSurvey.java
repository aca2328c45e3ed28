/*
 * Shows three survey lists for the user in Global.User: new surveys, finished surveys and survey
 * notices, each fetched on a background thread and drawn by its own adapter. A tab click goes
 * through loadingData, which sets _state and a paging offset, shows a progress dialog and starts
 * LoadingDataThread. The thread calls SurveyList, stores the page in the static _surveys and posts
 * a result code to loading_data_handler, which dismisses the dialog and installs an adapter on the
 * UI thread. The new-survey adapter reads _surveys directly, while the finished and notice
 * adapters read _surveyList, which their endless wrappers grow page by page. _oneClick blocks a
 * second load until the handler has run.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.Survey;
import com.dallarel.lanbefen.api.SurveyList;
import com.dallarel.lanbefen.global.Global;

import java.util.ArrayList;

public class ViewSurvey extends Activity {
	/**
	 * Codes carried in Message.what from LoadingDataThread to loading_data_handler; RESULT_FAILED
	 * is also the thread's starting value, so any path that does not reach a success branch
	 * reports failure.
	 */
	static final int RESULT_FAILED    	= 0;
	static final int RESULT_NEWSURVEY 	= 1;
	static final int RESULT_FINISHED 	= 2;
	static final int RESULT_CENTER	 	= 3;
	
	/**
	 * Progress-dialog prompts, one for each load type chosen in loadingData.
	 */
	static final String LAODING_NEWSURVEY   = "正在获得新调查列表...";
	static final String LAODING_FINISHED    = "正在获得已完成调查列表...";
	static final String LAODING_CENTER    	= "正在获得调查公告列表...";
	
	/**
	 * Copied from Global.User once in onCreate; every request, including later endless pages, uses
	 * this copy.
	 */
	private String _username;
	/**
	 * Set by loadingData before the thread starts and read by LoadingDataThread to pick the
	 * request; it stays -1 until the first load.
	 */
	private int _state;   // 1:新调查，2:已完成调查，3：调查公告
	/**
	 * 0 when idle and 1 while a load is in flight; tab clicks do nothing unless it is 0, and
	 * loading_data_handler resets it.
	 */
	private int _oneClick;
	private TextView btSurveyNew;
	private TextView btSurveyFinished;
	private TextView btSurveyPublic;
	private ListView lv_my;
	
	private ImageButton _btnHome;
	
	ProgressDialog loadingDataDialog;
	
	/**
	 * Next-page offsets for the finished and notice lists. loadingData resets each to 1, and each
	 * non-empty page adds its size: a first page of 10 rows moves it from 1 to 11, so the endless
	 * adapter then asks from 11.
	 */
	private int _surveyFinishedStart;
	private int _surveyCenterStart;
	
	/**
	 * Set by the row button in the new-survey list and by ViewQuiz_Welcome for the survey it
	 * opens; ViewQuiz reads it.
	 */
	public static Survey _currentSurvey;
	
	/**
	 * Rows shown by the finished and notice adapters; the handler clears it for each first page
	 * and the endless adapters append later pages to it.
	 */
	public static ArrayList<Survey> _surveyList;
	
	/**
	 * Holds only the latest page from SurveyList and is overwritten by every request, first or
	 * endless; the new-survey adapter indexes it directly.
	 */
	public static Survey[] _surveys;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.survey);
        
        _oneClick = 0;
        _username = Global.User.username;
        _state = -1;
        
        // Replaced here because the field is static, so rows held by an earlier instance are
        // dropped before this screen fills it.
        _surveyList = new ArrayList<Survey>();
        _surveyCenterStart = 0;
        _surveyFinishedStart = 0;
        
        initUIElement();
    }
    
    /**
     * Binds the three tab views and the home button, wires the tab handlers, then picks the first
     * tab: new surveys for a logged-in user, notices otherwise, and starts that load straight
     * away.
     */
    public void initUIElement() {
    	btSurveyNew = (TextView) findViewById(R.id.surveycenter_tv_menu_1);
    	btSurveyFinished = (TextView) findViewById(R.id.surveycenter_tv_menu_2);
    	btSurveyPublic = (TextView) findViewById(R.id.surveycenter_tv_menu_3); 
    	
    	_btnHome = (ImageButton) findViewById(R.id.survey_btn_home);
    	_btnHome.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewSurvey.this, ViewHome.class);
				startActivity(myIntent);
			}
		});
    	
    	btSurveyNew.setBackgroundResource(R.drawable.reg_button_unselected);
    	btSurveyFinished.setBackgroundResource(R.drawable.reg_button_unselected);
    	btSurveyPublic.setBackgroundResource(R.drawable.reg_button_unselected);
    	
    	// The selected look is the drawable plus white text; setUnselectedAll gives every tab the
    	// unselected look of no background and black text.
    	setUnselectedAll();
    	btSurveyNew.setBackgroundResource(R.drawable.reg_button_unselected);
    	btSurveyNew.setTextColor(Color.WHITE);
    	
    	btSurveyNew.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				// Taking the guard before the login check keeps a fast second tap from starting a
				// parallel load.
				if ( _oneClick == 0 ) {
					_oneClick = 1;
					if(!Global.User.is_login) {
						Toast.makeText(ViewSurvey.this, "登录后即可查看", Toast.LENGTH_SHORT).show();
						// No load starts here, so the guard is released at once; otherwise the
						// handler releases it.
						_oneClick = 0;
					} else {
		                // 将所有菜单的背景颜色变为透明
		                setUnselectedAll();
						view.setBackgroundResource(R.drawable.reg_button_unselected);
		                ((TextView) view).setTextColor(Color.WHITE);
						loadingData(1);
					}
				}
			}
		});
    	
    	btSurveyFinished.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				if ( _oneClick == 0 ) {
					_oneClick = 1;
					// Same login rule as the new tab; the finished list is tied to the user.
					if(!Global.User.is_login) {
						Toast.makeText(ViewSurvey.this, "登录后即可查看", Toast.LENGTH_SHORT).show();
						_oneClick = 0;
					} else {			
		                // 将所有菜单的背景颜色变为透明
		                setUnselectedAll();
						view.setBackgroundResource(R.drawable.reg_button_unselected);
		                ((TextView) view).setTextColor(Color.WHITE);
						loadingData(2);
					}
				}
			}
		});
    	
    	btSurveyPublic.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				
				// The notice tab skips the login check, which is why it is the tab shown to
				// guests.
				if ( _oneClick == 0 ) {
					_oneClick = 1;
	                // 将所有菜单的背景颜色变为透明
	                setUnselectedAll();
					view.setBackgroundResource(R.drawable.reg_button_unselected);
	                ((TextView) view).setTextColor(Color.WHITE);
					loadingData(3);	
				}
			}
		});
    	
    	lv_my = (ListView) findViewById(R.id.surveycenter_list);
    	setUnselectedAll();
    	// The initial load bypasses _oneClick; the handler still resets it to 0 when this load
    	// finishes.
    	if (Global.User.is_login) {
	    	btSurveyNew.setBackgroundResource(R.drawable.reg_button_unselected);
	    	btSurveyNew.setTextColor(Color.WHITE);
	    	loadingData(1);
    	} else {
    		btSurveyPublic.setBackgroundResource(R.drawable.reg_button_unselected);
    		btSurveyPublic.setTextColor(Color.WHITE);
    		loadingData(3);
    	}
    	    	    	
    }
    
    /**
     * Background resource 0 removes the drawable; callers restyle the chosen tab afterwards.
     */
    public void setUnselectedAll() {
    	btSurveyNew.setBackgroundResource(0);
    	btSurveyFinished.setBackgroundResource(0);
    	btSurveyPublic.setBackgroundResource(0);
    	
    	btSurveyNew.setTextColor(Color.BLACK);
    	btSurveyFinished.setTextColor(Color.BLACK);
    	btSurveyPublic.setTextColor(Color.BLACK);
    }
    
    /**
     * Input longer than 10 characters becomes its first 7 plus "...", so a 12-character string
     * becomes exactly 10; input of 10 or fewer is returned unchanged, and null input throws
     * NullPointerException.
     */
    public String getItemStringShortFormat(String input) {
    	String tmp = input;
		if(input.length()>10) {
			tmp = input.substring(0,7)+"...";
		}
		return tmp;
    }
    
    /**
     * Maps type 1, 2 or 3 to _state and a dialog prompt; types 2 and 3 also reset their paging
     * offset to 1 so a fresh list starts from the first page.
     */
    private void loadingData(int type) {
		switch(type) {
		case 1:
			_state = 1;
			loadingDataDialog = ProgressDialog.show(this, "", LAODING_NEWSURVEY, true);
			break;
		case 2:
			_state = 2;
			_surveyFinishedStart = 1;
			loadingDataDialog = ProgressDialog.show(this, "", LAODING_FINISHED, true);
			break;
		case 3:
			_surveyCenterStart = 1;
			_state = 3;
			loadingDataDialog = ProgressDialog.show(this, "", LAODING_CENTER, true);
			break;
		default:
			// Any other type returns before a dialog or thread is created, so _state keeps its old
			// value.
			return;
		}
		LoadingDataThread thread = new LoadingDataThread();
        thread.start();
	}
	
	/**
	 * Created in a field initializer while the Activity is built, so it runs handleMessage on the
	 * UI thread and can safely touch views the worker thread must not.
	 */
	Handler loading_data_handler = new Handler() {
		public void handleMessage(Message msg) {
			_oneClick = 0;
			loadingDataDialog.dismiss();
			
			switch (msg.what) {
			case RESULT_NEWSURVEY:
				// A null or empty page shows a single prompt row instead of survey rows.
				if((_surveys!=null) && (_surveys.length>=1)) {
					lv_my.setFocusable(true);
					ListViewAdapter_New lva_new = new ListViewAdapter_New(ViewSurvey.this);
					lv_my.setAdapter(lva_new);
					
				} else {
					String promptString = "您暂时没有新调查";
					lv_my.setAdapter(new EmptyListAdapter(promptString));
				}
				break;
			case RESULT_FINISHED:
				if((_surveys!=null) && (_surveys.length>=1)) {
					
					// The first page replaces any earlier rows; the offset then moves past it,
					// e.g. from 1 to 6 after a 5-row page, so the endless wrapper requests the
					// next page.
					_surveyList.clear();
					_surveyFinishedStart += _surveys.length;
					for (int i=0;i<_surveys.length;i++) {
						_surveyList.add(_surveys[i]);
					}
					
					lv_my.setFocusable(false);
	            	ListViewAdapter_Finished lva_finished = new ListViewAdapter_Finished(ViewSurvey.this);
					// The wrapper takes over further paging, calling cacheInBackground and
					// appendCachedData below as the list is scrolled.
					EndlessAdapter adp = new ListViewAdapter_Finished_Endless(lva_finished);
					
					lv_my.setAdapter(adp);
				} else {
					String promptString = "您暂时没有任何调查记录";
					lv_my.setAdapter(new EmptyListAdapter(promptString));
				}
				break;
			case RESULT_CENTER:
				if((_surveys!=null) && (_surveys.length>=1)) {
					
					_surveyList.clear();
					_surveyCenterStart += _surveys.length;
					for (int i=0;i<_surveys.length;i++) {
						_surveyList.add(_surveys[i]);
					}
					
					lv_my.setFocusable(false);
					ListViewAdapter_Center lva_center = new ListViewAdapter_Center(ViewSurvey.this);
	            	EndlessAdapter adp = new ListViewAdapter_Center_Endless(lva_center);
					lv_my.setAdapter(adp);
				} else {
					String promptString = "暂时没有调查公告";
					lv_my.setAdapter(new EmptyListAdapter(promptString));
				}
				break;
			case RESULT_FAILED:
				// msg.obj holds either the server's message or the exception text set by
				// LoadingDataThread.
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_SHORT).show();
				break;
			}
			_oneClick = 0;
		}
	};
	
	/**
	 * Reports a count of 1 so the list shows exactly one row carrying the prompt text.
	 */
	class EmptyListAdapter extends BaseAdapter{
		String promptString = "";
        public EmptyListAdapter(String val){
        	promptString = val;
        }
        public int getCount() {
            return 1;
        }
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout tv = (RelativeLayout)LayoutInflater.from(ViewSurvey.this)
            		.inflate(R.layout.survey_item_empty, null);          

    		TextView title = (TextView) tv.findViewById(R.id.txtview);
    		title.setText(promptString);
            return tv;
        }
    }
	
	public class ListViewAdapter_New extends BaseAdapter {
		
	    private LayoutInflater _inflater;
	    private Context _context;

	    public ListViewAdapter_New(Context context) {
	        _inflater = LayoutInflater.from(context);
	        _context = context;
	    }

	    public int getCount() {
	        return ((_surveys==null)?0:_surveys.length);
	    }

	    public Object getItem(int position) {	        
	        return null;
	    }

	    public long getItemId(int position) {	        
	        return 0;
	    }

	    /**
	     * Rows are reused through the ViewHolder stored in the view tag; position is final so the
	     * click listeners below capture the row they were bound for.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder_New holder;
	        if (convertView == null) {
	            holder = new ViewHolder_New();	 	            
	            convertView = _inflater.inflate(R.layout.survey_item_new, null);
	            
	            holder._tvTitle = (TextView) convertView.findViewById(R.id.th_surveylist_itemnew_title);
                holder._tvDate = (TextView) convertView.findViewById(R.id.th_surveylist_itemnew_time);
                holder._btnIn = (Button) convertView.findViewById(R.id.th_surveylist_itemnew_survey);
                convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder_New)convertView.getTag();
	        }          
	        
            // 复用的行也要按当前位置刷新内容和点击事件
            holder._tvTitle.setText(_surveys[position].getName());
            holder._tvDate.setText(_surveys[position].getDatetime()); 
            holder._btnIn.setOnClickListener(new Button.OnClickListener(){

				public void onClick(View v) {
					// _currentSurvey is set before the next screen starts, and the index travels
					// as the survey_index extra.
					_currentSurvey = _surveys[position];
	    			Intent myIntent = new Intent(ViewSurvey.this, ViewQuiz_Welcome.class);
	    			myIntent.putExtra("survey_index", position);
	    			startActivity(myIntent);
				}
            });
            
            // A tap on the row itself starts the same screen with only the survey_index extra.
            convertView.setOnClickListener(new Button.OnClickListener(){

				public void onClick(View v) {
					Intent myIntent = new Intent(ViewSurvey.this, ViewQuiz_Welcome.class);
	    			myIntent.putExtra("survey_index", position);
	    			startActivity(myIntent);
				}
            });
	        return convertView;
	    }
	    
	}
	
	public final class ViewHolder_New {
	    public TextView _tvTitle;
	    public TextView _tvDate;
	    public Button _btnIn;
	}
	
	public class ListViewAdapter_Finished extends BaseAdapter {
		
	    private LayoutInflater _inflater;
	    private Context _context;

	    public ListViewAdapter_Finished(Context context) {
	        _inflater = LayoutInflater.from(context);
	        _context = context;
	    }

	    /**
	     * Counts _surveyList rather than _surveys, so rows from all appended pages stay visible.
	     */
	    public int getCount() {
	        return ((_surveyList==null)?0:_surveyList.size());
	    }

	    public Object getItem(int position) {	        
	        return null;
	    }

	    public long getItemId(int position){
	        return 0;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder_Finished holder;
	        if (convertView == null) {
	            holder = new ViewHolder_Finished();	 	            
	            convertView = _inflater.inflate(R.layout.survey_item_finished, null);
	            
	            holder._tvTitle = (TextView) convertView.findViewById(R.id.th_surveylist_itemfinished_title);
                holder._tvDate = (TextView) convertView.findViewById(R.id.th_surveylist_itemfinished_time);
                holder._tvState = (TextView) convertView.findViewById(R.id.th_surveylist_itemfinished_state);
                
                // The white background is set only when a row is first inflated; reused rows keep
                // it.
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder_Finished)convertView.getTag();
	        }            
	        	    	
    		holder._tvTitle.setText(_surveyList.get(position).getName());
            holder._tvDate.setText(_surveyList.get(position).getDatetime()); 
            holder._tvState.setText(_surveyList.get(position).getState());
                
	        return convertView;
	    }
	    
	}
	
	public class ListViewAdapter_Center extends BaseAdapter {
		
	    private LayoutInflater _inflater;
	    private Context _context;

	    public ListViewAdapter_Center(Context context) {
	        _inflater = LayoutInflater.from(context);
	        _context = context;
	    }

	    public int getCount() {
	        return ((_surveyList==null)?0:_surveyList.size());
	    }

	    public Object getItem(int position) {	        
	        return null;
	    }

	    public long getItemId(int position){
	        return 0;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder_Center holder;
	        if (convertView == null) {
	            holder = new ViewHolder_Center();	 	            
	            convertView = _inflater.inflate(R.layout.survey_item_center, null);
	            
	            holder._tvTitle = (TextView) convertView.findViewById(R.id.th_surveylist_itemcenter_title);
                holder._tvDate = (TextView) convertView.findViewById(R.id.th_surveylist_itemcenter_time);
                
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder_Center)convertView.getTag();
	        }            
	        
    		// Html.fromHtml renders the name followed by the getThb() value in a coloured
    		// bracketed suffix.
    		holder._tvTitle.setText(Html.fromHtml(_surveyList.get(position).getName() + "(<font color=\"#F1A227\">" + _surveyList.get(position).getThb() + "天会宝</font>)"));
            holder._tvDate.setText(_surveyList.get(position).getDatetime()); 
                
	        return convertView;
	    }
	    
	}
	
	public final class ViewHolder_Finished {
	    public TextView _tvTitle;
	    public TextView _tvDate;
	    public TextView _tvState;
	}
	
	public final class ViewHolder_Center {
	    public TextView _tvTitle;
	    public TextView _tvDate;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean flag;
        if(keyCode == KeyEvent.KEYCODE_BACK){  
        	Intent myIntent1 = new Intent(this, ViewHome.class);
			startActivity(myIntent1);
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case R.id.menu_home:
	        	Intent myIntent = new Intent(this, ViewHome.class);	
				startActivity(myIntent);
				break;
    		case R.id.menu_exit:
	        	Intent myIntent1 = new Intent(this, ViewLogin.class);	
	        	myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除栈中位于登录页之上的activity
				startActivity(myIntent1);
    	}
    	return false;
    }
	
	/**
	 * Runs the network request that matches _state off the UI thread and always ends by sending
	 * exactly one message to loading_data_handler.
	 */
	public class LoadingDataThread extends Thread {
        @Override
    	public void run() {  		
        	Message msg = new Message();
        	msg.what = RESULT_FAILED;
        	switch(_state) {
        	case 1:
        		try{
    				SurveyList surveyList = new SurveyList();
    				ResultHead result = surveyList.getSurvey_rh(_username);
    				
    				// Only success == 1 counts as success; any other value passes the server's
    				// message on for the failure toast.
    				if(result.getSuccess() == 1) {
    					_surveys = surveyList.getSurveys();
    					msg.what = RESULT_NEWSURVEY;
    				} else {
    					msg.what = RESULT_FAILED;
    					msg.obj = result.getMessage();
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    				msg.what = RESULT_FAILED;
    				msg.obj = e.toString();
    			}
    			
        		break;
        	case 2:
        		try{
    				SurveyList surveyList = new SurveyList();
    				ResultHead result = surveyList.getSurveyHis_rh(_username, _surveyFinishedStart, -1);
    				
    				if(result.getSuccess() == 1) {
    					_surveys = surveyList.getSurveys();
    					msg.what = RESULT_FINISHED;
    				} else {
    					msg.what = RESULT_FAILED;
    					msg.obj = result.getMessage();
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    				msg.what = RESULT_FAILED;
    				msg.obj = e.toString();
    			}
        		break;
        	case 3:
        		try{
    				SurveyList surveyList = new SurveyList();
    				ResultHead result = surveyList.getAllSurvey_rh(_username, _surveyCenterStart, -1);
    				
    				if(result.getSuccess() == 1) {
    					_surveys = surveyList.getSurveys();
    					msg.what = RESULT_CENTER;
    				} else {
    					msg.what = RESULT_FAILED;
    					msg.obj = result.getMessage();
    				}
    			}catch(Exception e){
    				e.printStackTrace();
    				msg.what = RESULT_FAILED;
    				msg.obj = e.toString();
    			}
        		break;
        	}
    		// The send happens after _surveys is assigned, so the handler reads the new page when
    		// it runs on the UI thread.
    		loading_data_handler.sendMessage(msg);
        }
	}
	
	/**
	 * Fetches further notice pages as the list scrolls and appends them to _surveyList.
	 */
	public class ListViewAdapter_Center_Endless extends EndlessAdapter {
		private RotateAnimation rotate = null;

		public ListViewAdapter_Center_Endless(ListViewAdapter_Center wrapped) {
			super(wrapped);
			rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.endless_row, null);
		}

		@Override
		protected boolean cacheInBackground() {
			boolean result = false;
			try {
				SurveyList surveyList = new SurveyList();
				ResultHead result_rh = surveyList.getAllSurvey_rh(_username, _surveyCenterStart, -1);
				
				if(result_rh.getSuccess() == 1) {
					_surveys = surveyList.getSurveys();
					if (_surveys!=null) {
						if (_surveys.length == 0) {
							result = false;
						} else {
							_surveyCenterStart += _surveys.length;
							result = true;
						}
					}
				} else {	        	
		        	result = false;
				}
			} catch(Exception e) {
	        	e.printStackTrace();
	        	result = false;
	        }		
			return result;
		}

		@Override
		protected void appendCachedData() {
			if ( _surveys!=null ) {
				for (int i=0;i<_surveys.length;i++) {				
					_surveyList.add(_surveys[i]);
				}
			}
		}
	}
	
	/**
	 * Same paging as the notice wrapper, but for finished surveys, using getSurveyHis_rh and
	 * _surveyFinishedStart.
	 */
	public class ListViewAdapter_Finished_Endless extends EndlessAdapter {
		private RotateAnimation rotate = null;

		public ListViewAdapter_Finished_Endless(ListViewAdapter_Finished wrapped) {
			super(wrapped);
			rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(600);
			rotate.setRepeatMode(Animation.RESTART);
			rotate.setRepeatCount(Animation.INFINITE);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.endless_row, null);
		}

		@Override
		protected boolean cacheInBackground() {
			boolean result = false;
			try {
				SurveyList surveyList = new SurveyList();
				ResultHead result_rh = surveyList.getSurveyHis_rh(_username, _surveyFinishedStart, -1);
				
				if(result_rh.getSuccess() == 1) {
					_surveys = surveyList.getSurveys();
					if (_surveys!=null) {
						if (_surveys.length == 0) {
							result = false;
						} else {
							_surveyFinishedStart += _surveys.length;
							result = true;
						}
					}
				} else {	        	
		        	result = false;
				}
			} catch(Exception e) {
	        	e.printStackTrace();
	        	result = false;
	        }		
			return result;
		}

		@Override
		protected void appendCachedData() {
			if ( _surveys!=null ) {
				for (int i=0;i<_surveys.length;i++) {				
					_surveyList.add(_surveys[i]);
				}
			}
		}
	}
}
