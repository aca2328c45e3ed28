/*
 * Steps a user through a survey one question at a time. Each step runs a NextQuiz worker thread,
 * which either asks for the first question or commits the current answer, then posts a Message to
 * next_handler. The handler runs on the UI thread: it dismisses the progress dialog, updates the
 * progress bar and calls showQuestion, which builds the QuizItemView for the question type inside
 * the options layout. The Next button checks the shown view with validateResult before starting
 * another thread. The worker and the handler share _which, _question, _questionPercent and
 * _finishedFlag.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.SurveyQuestion;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;
import com.dallarel.util.StringProcess;

public class ViewQuiz extends Activity {
	/**
	 * Codes for Message.what sent from NextQuiz to next_handler; a message starts as
	 * LOADING_FAILED and is raised to LOADING_OK only on success.
	 */
	static final int LOADING_OK		=0;
	static final int LOADING_FAILED	=1;
	private ImageButton 		_btnHome;
	private WebView 			_txtQuizTitle;
	private ScrollView			_svListView;
	private LinearLayout 		_myListView;
	/**
	 * Static, and copied from Global.User.username in onCreate; the worker thread passes it with
	 * every answer and every survey-end request.
	 */
	public static String 		_username; 
	private ProgressBar 		_pbPercent;
	private TextView 			_tvPercent;
	private Button 				_btnNext;
	
	/**
	 * The view for the question on screen. It stays null until the first question arrives, which
	 * the Next button checks, and commitQuestion asks it for the answer data.
	 */
	private QuizItemView 		_quizView;
	/**
	 * Percent read from the question object that returned the next question, taken before
	 * _question is replaced; the handler copies it to the bar and the label.
	 */
	private int 				_questionPercent;
	private String				_questionDescHtml;
	private String				_questionDescriptionNoHtml;
	private String				_finishedStr;
	/**
	 * Before the first request this is a new SurveyQuestion on which answer_rh and getNextQuestion
	 * are called; after each success it becomes the first element of the array from
	 * getNextQuestion.
	 */
	private SurveyQuestion 		_question;
	private ProgressDialog 		_pdNext;
	/**
	 * Set by the worker when no question follows or when a commit fails; from then on the Next
	 * button leaves for ViewSurvey.
	 */
	private boolean				_finishedFlag;
	private int					_which; //0 until the first question has been requested
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quiz);
		
		_username = Global.User.username;
    	_which = 0;
		_questionPercent = 0;
		_finishedFlag = false;
		_finishedStr = "";
		initUIElement();
	}//end of onCreate
	
	public void initUIElement(){
		_questionDescriptionNoHtml = "";
		_myListView = (LinearLayout)findViewById(R.id.question_options);
		_svListView = (ScrollView)findViewById(R.id.question_scrollview);
		_txtQuizTitle = (WebView)findViewById(R.id.question_title);
		_pbPercent=(ProgressBar)findViewById(R.id.question_bar);
		_pbPercent.setMax(100);
		_pbPercent.setProgress(_questionPercent);
		_tvPercent=(TextView)findViewById(R.id.question_bar_txt);
		_btnHome=(ImageButton)findViewById(R.id.quiz_btn_home);
		_btnHome.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v) {
				Intent myIntent = new Intent(ViewQuiz.this,ViewHome.class);
				startActivity(myIntent);
			}	
    	});

		_btnNext = (Button)this.findViewById(R.id.question_btn_next);
    	_btnNext.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Once the survey has ended, or no question was ever shown, the button leaves
				// for ViewSurvey instead of submitting.
				if(_finishedFlag==true || _quizView==null)
				{
					Intent myIntent = new Intent(ViewQuiz.this,ViewSurvey.class);
					startActivity(myIntent);
				}
				else
				{
					// Input is checked before anything is sent. When the check fails, the view's
					// _message is shown and no thread starts.
					if(_quizView.validateResult()==true)
					{
						_pdNext = ProgressDialog.show(ViewQuiz.this, "", "正在提交答案...", true ); 
						new NextQuiz().start();
					}//end of if it's correct
					else	// error popup not finished
					{
						Toast.makeText(getApplicationContext(), _quizView._message, Toast.LENGTH_SHORT).show();
					}//end of it's not correct
				}
			}
    	});
    	// Started while _which is still 0, so this first run requests the opening question instead
    	// of committing an answer.
    	_pdNext = ProgressDialog.show(ViewQuiz.this, "", "正在获取第一题...", true ); 
    	new NextQuiz().start();
	}
	
  public class FinishQuiz extends Thread
  {
     public void run()
     {
    	 new Message().what=LOADING_FAILED;
     }
  }

  //get next quiz
  public class NextQuiz extends Thread 
  { 
     public void run() 
     { 
    	 // Defaults to failure, so any branch that does not explicitly succeed is reported as
    	 // LOADING_FAILED.
    	 Message msg=new Message(); 
    	 msg.what=LOADING_FAILED;
    	 try
    	 {
    		 if(_which==0)
    		 {
    			 // Flipped before the request, so every later run takes the commit branch, even if
    			 // this first request fails.
    			 _which = 1;
    			 _question = new SurveyQuestion();
    			 // Called with a null answer on this first run; a getSuccess() of 1 counts as
    			 // success here.
    			 ResultHead result = _question.answer_rh(_username, null);
    			 SurveyQuestion[] surveyQuestion=_question.getNextQuestion();
    			 if(result.getSuccess()==1)
    			 {
    				 msg.what = LOADING_OK;
    				 // A null array means no question follows, so the survey is ended at once and
    				 // either its title or the error text goes into msg.obj.
    				 if(surveyQuestion!=null)	// has next question
    				 {
    					 _questionPercent = _question.getPercent();
    					 _question = surveyQuestion[0];						 
    				 }
    				 else						// there is no next question
    				 {
    					 ResultHead rh = ViewSurvey._currentSurvey.endSurvey_rh(_username, "ok");
    					 if(rh.getSuccess()==1)
    					 {
    						 msg.obj = ViewSurvey._currentSurvey.getTitle();
    					 }
    					 else
    					 {
    						 msg.obj = rh.getMessage();
    						 msg.what=LOADING_FAILED;   
    					 }
    					 _finishedFlag = true;
    				 }
    			 } 
    			 else	// first request failed
    			 {
    				 msg.what=LOADING_FAILED;   
    				 msg.obj= result.getMessage();
    				 Debug.println(Debug.SCOPE_UIDATA, "Quiz 0 failed. result ="+msg.obj);
    			 }
    		 }//end of if which==0
    		 else
    		 {
    			 Debug.println(Debug.SCOPE_UIDATA, "Quiz n in...");
    			 int question_type = _question.getType();
    			 // commitQuestion returns 0 only when the current view's commitData does. Any
    			 // other value, including the -1 returned for types it does not handle, takes the
    			 // failure branch below.
    			 if(commitQuestion(question_type)==0)
    			 {
    				 msg.what=LOADING_OK;   	
        			 SurveyQuestion[] surveyQuestion=_question.getNextQuestion();
        			 if(surveyQuestion!=null)
        			 {
        				 Debug.println(Debug.SCOPE_UIDATA, "Quiz has next");
        				 _questionPercent = _question.getPercent();
        				 _question = surveyQuestion[0];    	    			 
        			 }//end of if has next question
        			 else
        			 {
        				 Debug.println(Debug.SCOPE_UIDATA, "Quiz is finished");
        				 ResultHead rh = ViewSurvey._currentSurvey.endSurvey_rh(_username, "ok");
        				 if(rh.getSuccess()==1)
        				 {
        					 msg.obj = ViewSurvey._currentSurvey.getTitle();
        				 }
        				 else
        				 {
        					 msg.obj = rh.getMessage();
        					 msg.what=LOADING_FAILED;   
        				 }
        				 _finishedFlag = true;
        			 }//end of no next question
    			 }//end of commit back ok
    			 else
    			 {
        			 // Commit failed: end the survey and report the reason
        			 ResultHead rh = ViewSurvey._currentSurvey.endSurvey_rh(_username, "ok");
    				 if(rh.getSuccess()==1)
    				 {
    					 msg.obj = ViewSurvey._currentSurvey.getTitle();
    				 }
    				 else
    				 {
    					 msg.obj = rh.getMessage();
    					 msg.obj = filterString(_quizView.getMessage());
    				 }
    				 // Whatever endSurvey_rh returns, the message stays LOADING_FAILED, so the
    				 // handler only shows msg.obj as a toast, and the next tap on Next goes to
    				 // ViewSurvey.
    				 _finishedFlag = true;
        			 msg.what=LOADING_FAILED;    
    			 }//end of commit back fail    			 
    		 }//end of if which==1
    	 }
    	 catch(Exception e)
    	 {
			 // Any exception becomes a failure message carrying e.toString(), so the message is
			 // still sent and the progress dialog still closes.
			 e.printStackTrace();
			 msg.what=LOADING_FAILED;   
			 msg.obj= e.toString();
		 }
    	 // Sent on every path; views are updated only in next_handler, because this worker thread
    	 // must not touch them.
    	 next_handler.sendMessage(msg);
     }
  }	  
  
  Handler toast_handler=new Handler()
  {
     public void handleMessage(Message msg)
     {
        Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
     }
  };

  //receive next quiz
  Handler next_handler=new Handler() 
  { 
     // The Handler is created during the activity's construction on the main thread, so this
     // method runs there and may update views.
     public void handleMessage(Message msg){ 
        // Dismissed first, so the dialog closes on success and on failure alike.
        if(_pdNext!=null)
        {
     	   _pdNext.dismiss(); 
        }
        if(msg.what==LOADING_OK)
        {
        	// On the end screen the text comes from ViewSurvey._currentSurvey, the bar is forced
        	// to 100, and showQuestion(-1) builds the closing view.
        	if(_finishedFlag==true)
        	{
				_questionDescriptionNoHtml = ViewSurvey._currentSurvey.getDescription();				
				_finishedStr = ViewSurvey._currentSurvey.getTitle();

				_pbPercent.setProgress(100);
				_tvPercent.setText("100%");
				Toast.makeText(getApplicationContext(), "调查结束", Toast.LENGTH_SHORT).show();
				_questionDescHtml = "调查结束";
				showQuestion(-1);
        	}
        	else
        	{
	        	_pbPercent.setProgress(_questionPercent);
	    		_tvPercent.setText(_questionPercent+"%");
	    		int question_type = _question.getType();
	    		 _questionDescHtml = _question.getDescriptionHtml();
	    		showQuestion(question_type);	
        	}//end of question not finished
        }
        else
        {
        	//any failed
        	Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
        }//end of if success
     }	//end of handler()
  };	//end of next handler
	
	/**
	 * Loads the question's HTML into the WebView, scrolls back to the top, and replaces _quizView
	 * with a view chosen by type; setView puts that view's controls into _myListView. Type -1 is
	 * the end marker used by next_handler. Type 1 with userField 3 picks CityQuizView instead of
	 * SingleChoiceView, and any code not listed gets UnknowQuizView plus a toast.
	 */
	public void showQuestion(int type){
		_txtQuizTitle.getSettings().setSupportZoom(true);
		_txtQuizTitle.getSettings().setBuiltInZoomControls(true);
		_txtQuizTitle.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		_txtQuizTitle.loadData(StringProcess.addHtmlBody(_questionDescHtml), "text/html", "utf-8");
		_svListView.scrollTo(0, 0);
		Debug.println(Debug.SCOPE_UIDATA,"description="+_questionDescHtml);
		switch(type)
		{
			case -1:
			{
				//finish quiz
				if(_finishedStr==null||_finishedStr.length()<1)
					_finishedStr = "本调查结束,感谢您的参与!";
				// Overwrites the description loaded above, so the end screen shows the survey
				// title, or the default thank-you text when the title is null or empty.
				_txtQuizTitle.loadData(_finishedStr, "text/html", "utf-8");
				_btnNext.setText("结束调查");
				Debug.println(Debug.SCOPE_UIDATA,_finishedStr);
				_quizView = new FinishQuizView(this,null,_questionDescriptionNoHtml);
				_quizView.setView(_myListView);
				break;
			}
			case 0:
			{
				//empty question
				_quizView = new EmptyQuizView(this,_question);
				_quizView.setView(_myListView);
				break;
			}
			case 1:
			{
				//SingleChoiceView				
				//CityQuizView
				if(_question.userField==3)
					_quizView = new CityQuizView(this,_question);
				else
					_quizView = new SingleChoiceView(this,_question);
				_quizView.setView(_myListView);
				break;
			}
			case 2:
			{
				//MultiChoiceView
				_quizView = new MultiChoiceView(this,_question);
				_quizView.setView(_myListView);
				break;
			}
			case 5:	
			{
				//UploadQuizView
				_quizView = new UploadQuizView(this,_question);			
				_quizView.setView(_myListView);
				break;
			}
			case 6:	
			{
				//InputQuizView
				_quizView = new InputQuizView(this,_question);			
				_quizView.setView(_myListView);
				break;
			}
			case 41:
			{
				//Matrix SingleChoice
				_quizView = new MatrixSingleChoiceView(this,_question);
				_quizView.setView(_myListView);
				break;
			}
			case 42:
			{
				//Matrix MultiChoice
				_quizView = new MatrixMultiChoiceView(this,_question);
				_quizView.setView(_myListView);
				break;
			}
			case 46:	
			{
				//MatrixInputView
				_quizView = new MatrixInputView(this,_question);			
				_quizView.setView(_myListView);
				break;
			}
			default:
			{
				_quizView = new UnknowQuizView(this,_question);
				_quizView.setView(_myListView);
				Toast.makeText(getApplicationContext(), "该题型无法解析", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * The listed types match the concrete views that showQuestion builds. Any other type, for
	 * example 3, leaves result at -1, which NextQuiz treats as a failed commit, and the survey
	 * then ends.
	 */
	public int commitQuestion(int type){
		int result=-1;
		switch(type)
		{
			case 0:
			case 1:
			case 2:
			case 5:	
			case 41:
			case 42:
			case 46:	
			case 6:	
			{
				result = _quizView.commitData();
				break;
			}
		}
		return result;
	}//end of commitQuestion
	
	public Spanned toDescriptionFormat(String normal){
		// Html.fromHtml turns the markup into styled text that a TextView can display.
		return Html.fromHtml(normal);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_quiz, menu);
		return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	 // Exit opens ViewLogin with FLAG_ACTIVITY_CLEAR_TOP, so the activities above an existing
	 // ViewLogin are closed; false is returned for every item.
	 switch(item.getItemId()){
			case R.id.quiz_home:
			{
				Intent myIntent0 = new Intent(ViewQuiz.this,ViewHome.class);
	    		startActivity(myIntent0);
			}
		    break;
			case R.id.quiz_center:
			{
				Intent myIntent1 = new Intent(ViewQuiz.this,ViewSurvey.class);
	    		startActivity(myIntent1);			
			}
		    break;
			case R.id.quiz_exit:
			{
				Intent myIntent2 = new Intent(ViewQuiz.this,ViewLogin.class);
	    		myIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(myIntent2);
			}
			break;
	 }
	 return false;
	}
  /*
   * Ask for confirmation before leaving the unfinished survey
   */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
			// Back is consumed, since true is returned, and replaced by a confirmation dialog.
			// Confirming opens ViewHome; cancelling does nothing and leaves the survey on screen.
			// Other keys keep their default handling.
			boolean result=true;
			  if (keyCode == KeyEvent.KEYCODE_BACK) 
		   	  {
			  	AlertDialog.Builder builder=new AlertDialog.Builder(this);
			  	builder.setTitle("通知").setMessage("您的调查还没有完成，真的要退出么？")
			  	.setPositiveButton("确定",new DialogInterface.OnClickListener()
				  {     				
					public void onClick(DialogInterface dialog,int which)
					{ 				
						Intent myIntent = new Intent(ViewQuiz.this,ViewHome.class);
				    	startActivity(myIntent);
					}     
			      })
			      .setNegativeButton("取消",new DialogInterface.OnClickListener()
				  {  
					  public void onClick(DialogInterface dialog, int which){ }     
			      }).show();
			  }
			  else
			  {
				  result = super.onKeyDown(keyCode, event);
			  }
			  return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Returns the text from the first comma on, comma included, or the whole string when it has no
	 * comma. For example, in "E1,time out" the comma is at index 2, so the result is ",time out".
	 */
	public String filterString(String input){
		int index = input.indexOf(",");
		if(index==-1)
			return input;
		else
		{
			return input.substring(index);
		}
	}	
}
