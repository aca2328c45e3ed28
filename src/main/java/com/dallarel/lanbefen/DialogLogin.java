/*
 * Gates navigation to an activity behind a login. When Global.User.is_login is already true the
 * activity starts at once; otherwise a login dialog is shown, and the activity starts only after
 * LoginThread reports success. The dialog copies the entered credentials into Global.User and
 * starts LoginThread. That thread's handler dismisses the progress dialog, records the result in
 * Global.User and the "lanbefen" preferences, then signals switchHandler. context, switchHandler
 * and loginLoadingDialog are static and shared by these steps, so each call to switchViewWithLogin
 * replaces them.
 */
package com.dallarel.lanbefen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;

public class DialogLogin{	
	
	static Context context;
	static Handler switchHandler;
	static ProgressDialog loginLoadingDialog; 
	
        static final int LOGIN_OK = 1;
        static final int LOGIN_FAILED = 0;	
	
	public static void switchViewWithLogin(Context context, Class<?> cls) { 
		DialogLogin.context = context;
		
		//初始化switchHandler
		switchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Debug.println(Debug.SCOPE_UIDATA, "handler switch View.");
				if (Global.User.is_login == true) {
					Intent myIntent = new Intent(context, cls);
					context.startActivity(myIntent);
				}
			}
		};

		
		if (Global.User.is_login == false) {
			//如果没有登陆，显示登陆对话框
			showDialog(context, switchHandler);
		} else if (Global.User.is_login == true) {
			//如果登陆，直接列表
			Intent myIntent = new Intent(context, cls);
			context.startActivity(myIntent);
		}
	}
	
	private static void showDialog(Context context, Handler endHandler) {		
		LinearLayout loginLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.login_dialog, null);  
		EditText etAccount = (EditText)loginLayout.findViewById(R.id.et_account);
		EditText etPswd = (EditText)loginLayout.findViewById(R.id.et_password);
		CheckBox chkSaveUserPswd = (CheckBox)loginLayout.findViewById(R.id.chk_savePswd);	

		// When key_saveLoginPswd is true, the fields are filled in from the stored name and
		// password; otherwise they are cleared.
		SharedPreferences settings = context.getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
		boolean need_autoLoad = settings.getBoolean("key_saveLoginPswd", false);		//判断是否自动登录，默认是false

		if (need_autoLoad == false) {
			chkSaveUserPswd.setChecked(false);
			etAccount.setText("");
			etPswd.setText("");
		} else {
			String strName = settings.getString("key_loginname", "");	//获取cookies->username
			String strPswd = settings.getString("key_loginPswd", "");	//获取cookies->pswd
			chkSaveUserPswd.setChecked(true);
			etAccount.setText(strName);
			etPswd.setText(strPswd);			
		}				

	  
		new AlertDialog.Builder(context).
			setView(loginLayout).
			setTitle("请登录后查看").
			setPositiveButton("登陆", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) {
					String username = etAccount.getEditableText().toString();
					String password = etPswd.getEditableText().toString();
					boolean savePassword = chkSaveUserPswd.isChecked();

					// Both fields need at least 3 characters, so "ab" is rejected with a toast.
					// Because the positive button also closes the dialog, the user must start
					// again.
					if ((username.length() < 3) || (password.length() < 3)) {
						Toast.makeText(context, "请输入正确的用户名密码", Toast.LENGTH_SHORT).show();
					} else {
						//保存是否记住密码
						SharedPreferences pref = context.getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// The checkbox choice is saved before the login runs; the success handler
						// reads it back to decide whether to keep or remove the stored password.
						editor.putBoolean("key_saveLoginPswd", savePassword);
						editor.commit();
						
						Global.User.username = username;
						Global.User.pswd = password;
						
						loginLoadingDialog = ProgressDialog.show(context, "", 
								context.getResources().getString(R.string.login_pleasewait), true);
						new LoginThread().start();
					}
				} 
			}).
			setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				} 
			}).
			show();
	}
	
	public static class LoginThread extends Thread {
		
		/**
		 * Built in the field initializer, so it binds to the looper of the thread that constructs
		 * LoginThread, which is the dialog's click callback. handleMessage therefore runs there
		 * and can dismiss the dialog and show toasts.
		 */
		Handler login_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loginLoadingDialog.dismiss();
				if (msg.what == LOGIN_OK) {
					Global.User.is_login = true;
					
					SharedPreferences pref = context.getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("key_loginname", Global.User.username);
					// The username is always stored and the password only when saving was chosen;
					// otherwise any password saved earlier is removed.
					if (pref.getBoolean("key_saveLoginPswd", false)) {
						editor.putString("key_loginPswd", Global.User.pswd);
					} else {
						editor.remove("key_loginPswd");
					}
					editor.commit();
					
					if (switchHandler != null)
						switchHandler.sendEmptyMessage(0);
				} else {
					// A failed login clears the credentials copied from the dialog, so no stale
					// values stay in Global.User.
					Global.User.username = "";
					Global.User.pswd = "";   
					Global.User.is_login = false;
			
					Toast.makeText(context, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		public void run() {
			Message msg = new Message();
			msg.what = LOGIN_FAILED;

			User userObj = new User();

			// The login request runs on this background thread. Its result is passed back as
			// LOGIN_OK, or as LOGIN_FAILED with the server message in msg.obj.
			ResultHead result = userObj.login_rh(Global.User.username, Global.User.pswd);
			if (result.getSuccess() == 1) {
				msg.what = LOGIN_OK;
			} else {
				msg.what = LOGIN_FAILED;
				msg.obj = result.getMessage();
			}

			login_handler.sendMessage(msg);
		}
	}
}
