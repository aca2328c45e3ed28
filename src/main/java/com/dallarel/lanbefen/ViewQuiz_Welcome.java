/*
 * Shows the welcome text for the survey picked by the "survey_index" extra. A worker thread joins
 * the current user to the survey and, when the survey has gifts, fetches its gift tickets. A
 * Handler on the UI thread gets the result, dismisses the progress dialog, and either shows the
 * welcome or goes back to the survey list with the error text. The start button opens ViewQuiz
 * directly when there is no gift; otherwise the user must pick a ticket, which a second thread
 * saves before ViewQuiz opens. The threads pass data through the fields _welcome, _hasGift,
 * _strGift, _pts and _checked.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.PresentTicket;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.Survey;
import com.dallarel.lanbefen.global.Global;

public class ViewQuiz_Welcome extends Activity {
	private String _welcome;
	private TextView _txtWelcome;
	private Button _btnWelcome;
	private ImageButton _btnHome;
	private String[] _strGift;
	private boolean _flag,_hasGift;
	private int _giftSaved;
	private int _checked;
	private int _quizIndex;
	/**
	 * Static, so other screens can read it; the loading thread also copies the same survey into
	 * ViewSurvey._currentSurvey.
	 */
	public static Survey _currentSurvey;
	/**
	 * Both handlers use these as Message.what codes, and each worker starts from LOADING_FAILED so
	 * any path that does not reach success reports failure.
	 */
	static final int LOADING_OK=0;
	static final int LOADING_FAILED=1;
	ProgressDialog loadingQuizDataDialog;
	ProgressDialog saveGiftDataDialog;
	PresentTicket[] _pts;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.quiz_welcome); 
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The extra is cast to Integer and unboxed, then used as an index into ViewSurvey._surveys
		// by both worker threads.
		_quizIndex = (Integer)extras.get("survey_index");
		
		_giftSaved=0;
		
		_flag = false;
		// initUIElement resets _hasGift to false, so it must run before the loading thread starts;
		// the other order could wipe a gift flag the thread has already set.
		initUIElement(this);
		loadingQuizData();
	}
	
	public void setWelcome(){
		_txtWelcome.setText(_welcome);
	}
	
	public void initUIElement(final Context context){
		_txtWelcome=(TextView)findViewById(R.id.quiz_txt_welcome);
		_btnWelcome = (Button)findViewById(R.id.quiz_btn_welcome);
		_btnHome=(ImageButton)findViewById(R.id.quiz_welcome_btn_home);		
		_hasGift =false;
		_btnHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			Intent myIntent=new Intent(ViewQuiz_Welcome.this,ViewHome.class);
			startActivity(myIntent);		
			}
		});
	
		// _welcome is still unset here; the real text is set by setWelcome once loading succeeds.
		_txtWelcome.setText(_welcome);
		
		_btnWelcome.setOnClickListener(new View.OnClickListener() {
			// _hasGift is read at click time, so a click before loading finishes takes the no-gift
			// path.
			public void onClick(View v) {
				//If there is gift, user need to make a choice first!
				if (_hasGift){
					// Starting at -1 means pressing the positive button with nothing selected
					// saves nothing; choosing the second item sets 1, which SaveGiftDataThread
					// uses as _pts[1].
					_checked = -1;
					new AlertDialog.Builder(context)
						.setTitle("该调查有礼券，请选择礼券")
						.setSingleChoiceItems(_strGift, -1, 
								new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int item) 
								{
								      _checked = item;
								}
							}
						)					
						.setPositiveButton("确定",new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which)
								{
							       	if (_checked >= 0)
							       		saveGiftData();
								}
							}
						)
						.setNegativeButton("取消",new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int which) 
								{
								}
							}
						)
						.show(); 					

				}
				else{
					Intent myIntent = new Intent(ViewQuiz_Welcome.this,ViewQuiz.class);
					startActivity(myIntent);
				}
				
			}
		});
	}	

	
	private void loadingQuizData(){
		loadingQuizDataDialog = ProgressDialog.show(ViewQuiz_Welcome.this, "",
				"正在加载调查" + ViewSurvey._surveys[_quizIndex].getName() + "的信息...", true);	
		new LoadingQuizDataThread().start();
	}

	
	
	private void saveGiftData(){
		saveGiftDataDialog = ProgressDialog.show(ViewQuiz_Welcome.this,"", "正在保存礼券", true);	
		new SaveGiftDataThread().start();
	}	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
        case R.id.menu_home:
        	Intent myIntent=new Intent(this,ViewHome.class);
			startActivity(myIntent);    	 
          break;
        case R.id.menu_exit:
        	Intent myIntent1 = new Intent(ViewQuiz_Welcome.this,ViewLogin.class);
        	// CLEAR_TOP reuses an existing ViewLogin in the task and closes the activities above
        	// it.
        	myIntent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(myIntent1);
          break;
        default:
          break;
      }
	// False is returned even when an item was handled.
	return false;
    }
    


	public class LoadingQuizDataThread extends Thread  {
		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;			
			
			String strName = Global.User.username;

			try {
				ViewSurvey._currentSurvey = _currentSurvey = ViewSurvey._surveys[_quizIndex];
				ResultHead result = _currentSurvey.takePartIn_rh(strName);
				
				if (result.getSuccess()==1){
					_welcome = _currentSurvey.getWelcome();
					_hasGift = _currentSurvey.getHasgift()==1;
					msg.what = LOADING_OK;
					if (_hasGift){
						ResultHead giftResult = _currentSurvey.getSurveyGift_rh(strName);
							
						if (giftResult.getSuccess()==1){
							// _strGift is filled in the same order as _pts, so list position i in
							// the gift dialog maps to ticket i.
							_pts = _currentSurvey.getPresentTickets();

							int len = _pts.length;
							_strGift = new String[len];
							for (int i=0;i<len;++i){
								_strGift[i] = _pts[i].getName();
							}
						}
						else
						{
							msg.what = LOADING_FAILED;
							// msg.obj carries the server or exception text that the handler shows
							// as a toast.
							msg.obj = giftResult.getMessage();
						}
						
					}
				}
				else
				{
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}

			// Both Handlers are created during field initialisation on the main thread, so
			// handleMessage runs on the UI thread and may touch views.
			loading_quiz_data_handler.sendMessage(msg);
		}
	}



	public class SaveGiftDataThread extends Thread  {
		public void run() {
			Message msg = new Message();
			msg.what = LOADING_FAILED;			
			
			String strName = Global.User.username;

			try {
				_currentSurvey = ViewSurvey._surveys[_quizIndex];
				// _checked comes from the gift dialog and is only ever 0 or more here, because
				// saveGiftData is called only in that case.
				ResultHead result = _currentSurvey.saveSurveyGift_rh(strName, _pts[_checked].getId());
				
				if (result.getSuccess()==1){
					msg.what = LOADING_OK;
				}
				else
				{
					msg.what = LOADING_FAILED;
					msg.obj = result.getMessage();
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = LOADING_FAILED;
				msg.obj = e.toString();
			}

			save_gift_data_handler.sendMessage(msg);
		}
	}	

	Handler loading_quiz_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingQuizDataDialog.dismiss();
			if(msg.what==LOADING_OK){
				_flag = true;
				setWelcome();
			}
			else{
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				// On failure the user is sent back to the survey list after the toast.
				Intent myIntent=new Intent(ViewQuiz_Welcome.this,ViewSurvey.class);
			   	startActivity(myIntent);	
			}
		}
	};
	
	Handler save_gift_data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			saveGiftDataDialog.dismiss();
			if(msg.what==LOADING_OK){
				_giftSaved=1;
				_flag = true;
				
				Intent myIntent = new Intent(ViewQuiz_Welcome.this,ViewQuiz.class);
				startActivity(myIntent);

			}
			else{
				// On failure the screen stays open, so the user can press the button and pick
				// again.
				Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	
}
