/*
 * Home screen shown after login or guest entry: five image buttons open other screens, and each
 * button's integer tag picks the row layout that is highlighted while it is pressed. onCreate and
 * onResume each queue a service start that runs 5 seconds later on the main thread through
 * startServiceHandler. For logged-in users a worker thread fetches the profile and, when the name
 * or birthday is empty, posts to handlerSetAccount, which opens ViewSetting. A second back press
 * within 2500 ms sets the shared "fromViewHome" preference and returns to ViewLogin, which reads
 * that flag to skip its update check.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;

public class ViewHome extends Activity {

	/**
	 * Five row backgrounds indexed by the button tags 0–4; slot 4 holds ll_item6, not ll_item5.
	 */
	private LinearLayout[] ll_items;
	private ImageView
		btSurvey,
		btGift,
		btBill,
		btHelp,
		btSetting;
	
	private TextView
		txtPrivacy,
		txtFeedback;

	/**
	 * Static, so every onCreate replaces the instance held for the whole process.
	 */
	public static DrawableManager _dm;
	
	/**
	 * Created with the activity on the main thread, so this runs there even though
	 * ChkAccoutInfoThread posts to it; the message contents are ignored.
	 */
	Handler handlerSetAccount = new  Handler(){
		@Override
		public void handleMessage(Message msg) {
			startActivity(new Intent(ViewHome.this, ViewSetting.class));
			Toast.makeText(ViewHome.this.getApplicationContext(), "请完整填写个人资料!", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Runs on the main thread when the delayed message from StartServiceThread arrives; calling
	 * startService again on a running service does not create a second instance.
	 */
	Handler startServiceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Debug.println(Debug.SCOPE_UIDATA, "ServiceLanbeFen.class");
			
			// start service here
			startService(new Intent(ViewHome.this, ServiceLanbeFen.class));
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		
		_dm = new DrawableManager();
		initUIElement();
			
		
		// check and start service;
		new StartServiceThread().start();
		
		// Guests (is_login false) skip the profile check entirely.
		if(Global.User.is_login){
			new ChkAccoutInfoThread().start();
		}	
	}
	

	/**
	 * Network work stays off the main thread; every failure, including a server reply with success
	 * 0, ends in the catch and is only logged, so no redirect happens.
	 */
	public class ChkAccoutInfoThread extends Thread {
		@Override
		public void run() {
			User user = new User();
			try {
				// 取个人信息
				ResultHead result = user.getInfo_rh(Global.User.username);
				// Only 0 is treated as failure here; any other value goes on to the profile check.
				if (result.getSuccess() == 0) {
					throw new Exception();
				}

				// Any one missing field is enough: an empty name or an empty birthday string sends
				// the user to ViewSetting.
				if (user.getName() == null || user.getName().length()==0 || user.getBirthday().equals("")) {
					Debug.println(Debug.SCOPE_ERROR, "need set account info in ViewHome.");
					handlerSetAccount.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				Debug.println(Debug.SCOPE_ERROR, "unable to get account info in ViewHome.");
			}
		}
	}

	/**
	 * The thread only schedules the message; the 5000 ms wait and the start itself happen on the
	 * main thread. A fresh launch runs onCreate then onResume, so two start requests are queued.
	 */
	public class StartServiceThread extends Thread{
		@Override
		public void run() {
			startServiceHandler.sendEmptyMessageDelayed(-1, 5000);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		new StartServiceThread().start();		
	}
	
	/**
	 * 退出监控事件
	 */
	long lastBackKeyTime = 0;

	/**
	 * Each tag set here must equal the index of that button's row in ll_items, because
	 * HomeOnTouchListener uses it as the array index.
	 */
	public void initUIElement(){
		
		txtPrivacy = (TextView)findViewById(R.id.home_txt_privacy);
		txtFeedback = (TextView)findViewById(R.id.home_txt_feedback);
		
		ll_items = new LinearLayout[5];
		ll_items[0] = (LinearLayout)findViewById(R.id.ll_item1);
		ll_items[1] = (LinearLayout)findViewById(R.id.ll_item2);
		ll_items[2] = (LinearLayout)findViewById(R.id.ll_item3);
		ll_items[3] = (LinearLayout)findViewById(R.id.ll_item4);
		ll_items[4] = (LinearLayout)findViewById(R.id.ll_item6);
		
		btSurvey = (ImageView)findViewById(R.id.home_bt_survey);
		btSurvey.setTag(0);
		btSurvey.setOnTouchListener(homeOnTouchListener);
		
		btGift = (ImageView)findViewById(R.id.home_bt_gift);
		btGift.setTag(1);
		btGift.setOnTouchListener(homeOnTouchListener);
		
		btBill = (ImageView)findViewById(R.id.home_bt_bill);
		btBill.setTag(2);
		btBill.setOnTouchListener(homeOnTouchListener);
		
		btHelp = (ImageView)findViewById(R.id.home_bt_help);
		btHelp.setTag(3);
		btHelp.setOnTouchListener(homeOnTouchListener);
		
		btSetting = (ImageView)findViewById(R.id.home_bt_setting);
		btSetting.setTag(4);
		btSetting.setOnTouchListener(homeOnTouchListener);
		
		txtPrivacy.setOnClickListener(new OnClickListener() {			
			public void onClick(View arg0) {
				String agreement = getResources().getString(R.string.privacy);
				new AlertDialog.Builder(ViewHome.this)
			    .setTitle("隐私策略")
			    .setMessage(agreement)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				})
				.show();
			
			}
		});
		
		txtFeedback.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent it = new Intent(ViewHome.this, ViewFdback.class);
				startActivity(it);
			
			}
		});
		
		btSurvey.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewHome.this, ViewSurvey.class);  
				startActivity(myIntent);
				
			}
		});
		
		btGift.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewHome.this, ViewGift.class);  
				startActivity(myIntent);
			}
		});
		
		btBill.setOnClickListener(new OnClickListener() {			
			public void onClick(View v) {			
				// Bill and Setting go through DialogLogin.switchViewWithLogin instead of starting
				// their activity directly.
				DialogLogin.switchViewWithLogin(ViewHome.this, ViewBill.class);
			}
		});
		
		btHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(ViewHome.this, ViewHelp.class);  
				startActivity(myIntent);
			}
		});
		
		btSetting.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogLogin.switchViewWithLogin(ViewHome.this, ViewSetting.class);
			}
		});
	}
	
	/**
	 * Clears all five rows on every event, then highlights the touched row only on ACTION_DOWN.
	 * Any move, up or cancel event leaves every row cleared. Example: pressing btGift (tag 1)
	 * lights ll_items[1], and lifting clears it. Returning false lets the event continue, so the
	 * click listeners still fire.
	 */
	class HomeOnTouchListener implements OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			for (int i = 0; i < 5; i++){
			    ll_items[i].setBackgroundResource(0);
			}
				
			if (event.getAction() == MotionEvent.ACTION_DOWN){
			    ll_items[(Integer)v.getTag()].setBackgroundResource(R.drawable.home_item_selected_bg);
			}
			else{
				ll_items[(Integer)v.getTag()].setBackgroundResource(0);
			    
			}
			return false;
		}
		
	};

	/**
	 * Instance field initializers finish during construction, before onCreate calls initUIElement,
	 * so this is non-null when it is attached.
	 */
	public HomeOnTouchListener homeOnTouchListener = new HomeOnTouchListener();
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.menu, menu);     
	  return true;
	}

	/**
	 * menu_home starts a new ViewHome on top of this one; menu_exit brings ViewLogin forward and
	 * clears the activities above it. Both cases return false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  case R.id.menu_home:
		  Intent myIntent1 = new Intent(this, ViewHome.class);  
		  startActivity(myIntent1);
		  break;	  
	 	  
	  case R.id.menu_exit:
	  	Intent myIntent = new Intent(this, ViewLogin.class); 
	  	myIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
	  	startActivity(myIntent);
	  	break;
	  }	  
	  return false;
	} 
	
	/**
	 * The first back press only records the time and shows a toast. A second press within 2500 ms
	 * logs out. Example: presses at 10000 and 12000 ms differ by 2000, so the app leaves; a press
	 * at 13000 differs by 3000, so it counts as a new first press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = false;
		
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if (lastBackKeyTime != 0 && System.currentTimeMillis() - lastBackKeyTime <=  2500) {
	    		lastBackKeyTime = System.currentTimeMillis();
	    		SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
	    		Editor editor = pref.edit();
	    		// ViewLogin.onCreate reads this to skip its update check and then resets it to
	    		// false.
	    		editor.putBoolean("fromViewHome", true);
	    		editor.commit();
	    		Intent myIntent = new Intent(this, ViewLogin.class);  
	    		myIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(myIntent);						
	    		this.finish();		    		
	    		res = true;						
	    	}
	    	else {
	    		lastBackKeyTime = System.currentTimeMillis();
	    		Toast.makeText(this, "再按一次退出登录", Toast.LENGTH_SHORT).show();
	    		res = true;
	    	}	    	
	    } else {
	    		res = super.onKeyDown(keyCode, event);
	    	}
	    
	    return res;
	    
	}
	
}
