/*
 * Lets the user send written feedback together with an email field. A commit tap checks the text
 * length, hides the keyboard, shows a progress dialog and starts CommitThread, which sends both
 * fields to the server through ErrorReport and posts a result code to commit_handler. The handler
 * closes the dialog and then either shows a success toast and opens ViewHome, or shows a failure
 * toast.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.util.ErrorReport;

public class ViewFdback extends Activity{
	EditText etFeedback;
	EditText etEmail;
	Button btCommit;
	
	ProgressDialog commitDialog;
	CommitThread commitThread;

	/**
	 * Result codes sent as msg.what from CommitThread to commit_handler.
	 */
	public static final int COMMIT_OK=0;			//提交成功
	public static final int COMMIT_FAILED=1;	//提交失败
	
	//吐丝消息
	Handler toast_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ViewFdback.this.getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.feedback);
		
		//初始化UI
		btCommit=(Button)this.findViewById(R.id.bt_commit);
		etFeedback=(EditText)this.findViewById(R.id.et_feedback);
		etEmail=(EditText)this.findViewById(R.id.et_email);

		//为发表按钮添加侦听器
		btCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doCommit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with this screen, so commit_handler's later dismiss finds it closed.
		if (commitDialog != null)
			commitDialog.dismiss();
		super.onDestroy();
	}

	//提交数据到服务器
	private void doCommit(){
		String feedback=etFeedback.getText().toString();
		// Text shorter than 5 characters is rejected with a toast and no request: 4 letters are
		// refused, 5 are sent.
		if(feedback.length()<5){
			Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
		}
		else{
			//隐藏键盘
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etFeedback.getWindowToken(),0);
			
			commitDialog=ProgressDialog.show(this, "", "谢谢! 正在提交反馈...",true);
			// Back can close the dialog while the thread keeps running; commit_handler still runs
			// when the thread finishes.
			commitDialog.setCancelable(true);
			commitThread=new CommitThread();
			commitThread.start();
		}
	}
	
	/**
	 * Created with the activity on its thread, so handleMessage runs there and may open ViewHome.
	 */
	Handler commit_handler=new Handler(){
		public void handleMessage(Message msg){
			commitDialog.dismiss();
			
			// A what of COMMIT_OK means success. Any other value, including an exception in the thread,
			// shows the failure toast.
			if(msg.what==COMMIT_OK){
				Toast.makeText(ViewFdback.this, "提交完成", Toast.LENGTH_SHORT).show();
				
				Intent intent= new Intent(ViewFdback.this, ViewHome.class);
				ViewFdback.this.startActivity(intent);
			}
			else{
				Toast.makeText(ViewFdback.this, "提交失败!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public class CommitThread extends Thread{
		@Override
		public void run() {
			
			//Handle request parameters
			String fb=etFeedback.getText().toString();
			String email=etEmail.getText().toString();
			
			// Both fields are prefixed and joined by CRLF, email first: with an empty email and
			// the feedback hello world, the sent text is email=, a line break, then feedback=hello
			// world.
			fb="feedback="+fb;
			email="email="+email;
			
			ResultHead rh;
			Message msg = new Message();
			// The message starts as COMMIT_FAILED and becomes COMMIT_OK only when the server reports
			// success. msg.obj is not read by commit_handler.
			msg.what=COMMIT_FAILED;
			try {
				rh = ErrorReport.reportFeedback(email + "\r\n" +fb);
			
				if (rh.getSuccess() == 1) 
					msg.what=COMMIT_OK;
				else 
					msg.obj=rh.getMessage();
			} 
			catch (Exception e) {
			}
			commit_handler.sendMessage(msg);
		}
	};
	
}
