/*
 * Login screen and app entry point. onCreate sets up logging and auto-update, pings the server in
 * the background, resets Global.User, wires the buttons, checks screen size and may run the update
 * check and add a shortcut. doLogin validates the fields, saves the checkbox choice and starts
 * LoginThread. LoginThread posts LOGIN_OK or LOGIN_FAILED to login_handler, which on the main
 * thread fills Global.User, saves the account and opens ViewHome. The "lanbefen" preferences file,
 * shared with ViewHome, holds the saved credentials, the update timestamp, the shortcut version
 * and the fromViewHome flag. onResume clears the session and reloads the saved fields.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.RequestFilter;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.AndroidMisc;
import com.dallarel.util.Debug;
import com.dallarel.util.NetUtil;
import com.dallarel.util.PhoneUtil;
import com.dallarel.util.ScvoException;
import com.dallarel.util.UpdateApp;

import java.text.DateFormat;
import java.util.Date;

public class ViewLogin extends Activity {

	Button btLogin;
	Button btGuest;
	Button btReg;
	EditText etAccount;
	EditText etPswd;
	CheckBox chkSaveUserPswd;
	TextView txtForgetPswd;
	TextView txtHelpCenter;

	// auto-fill saved account and password
	boolean need_autoLoad = false;

	// Progress Dialog for ViewLogin class
	ProgressDialog loginLoadingDialog;
	/**
	 * Kept only as a reference; cancelling the progress dialog does not stop this thread.
	 */
	LoginThread loginThread;

	/**
	 * msg.obj must be a String, because it is cast without checking.
	 */
	Handler toast_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ViewLogin.this.getApplicationContext(),
					(String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * doLogin creates loginLoadingDialog before starting the thread, so it exists here. On success
	 * the credentials are read again from the fields at this moment, not from the thread. On
	 * failure Global.User is cleared and the server message in msg.obj is shown.
	 */
	Handler login_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loginLoadingDialog.dismiss();
			if (msg.what == ViewLogin.LOGIN_OK) {
				Global.User.username = etAccount.getText().toString(); 
				Global.User.pswd = etPswd.getText().toString(); 
				Global.User.is_login = true; 

				// keep user account
				SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("key_loginname", Global.User.username);
				// The password is stored only when the checkbox is ticked; otherwise any earlier
				// saved password is removed so it is not filled in again.
				if (chkSaveUserPswd.isChecked()) {
					editor.putString("key_loginPswd", Global.User.pswd);
				} else {
					editor.remove("key_loginPswd");
				}
				editor.commit();
				startActivity(new Intent(ViewLogin.this, ViewHome.class));
			} else {
				Global.User.username = "";
				Global.User.pswd = "";
				Global.User.is_login = false;
				
				etPswd.clearComposingText();
				etAccount.clearComposingText();
				Toast.makeText(ViewLogin.this.getApplicationContext(),(String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	//检测网络连通性
	public class PingThread extends Thread {
		/**
		 * The ping runs on a worker thread because it uses the network; only a failed ping
		 * produces a toast, through toast_handler.
		 */
		@Override
		public void run() {
			if (!NetUtil.pingURL(Global.URL.TH_PATH)) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = "不能连接到天会,请检查网络连接!";
				toast_handler.sendMessage(msg);
			}
		}
	}

	// login thread
	public class LoginThread extends Thread {
		/**
		 * Both fields are read on this worker thread. msg.obj is set only on failure, and
		 * login_handler treats any what other than LOGIN_OK as failure.
		 */
		public void run() {
			String username = etAccount.getText().toString();
			String password = etPswd.getText().toString();

			Message msg = new Message();
			msg.what = ViewLogin.LOGIN_FAILED;

			User userObj = new User();
			ResultHead result = userObj.login_rh(username, password);
			// Only a success value of exactly 1 counts as logged in.
			if (result.getSuccess() == 1) {
				msg.what = ViewLogin.LOGIN_OK;
			} else {
				msg.what = ViewLogin.LOGIN_FAILED;
				msg.obj = result.getMessage();
			}
			login_handler.sendMessage(msg);
		}
	};

	// login result
	public static final int LOGIN_OK = 0;
	public static final int LOGIN_FAILED = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debug.init_debugLog(); // 初始化debug log
		UpdateApp.init(this); // 初始化自动更新
		

		new PingThread().start();

		// requestWindowFeature must come before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.login);

		// Every time this screen is created the user starts logged out, whether the app was just
		// launched or the user came back from ViewHome.
		Global.User.is_login = false;
		Global.User.username = "";
		Global.User.pswd = "";

		btLogin = (Button) findViewById(R.id.bt_login);
		btGuest = (Button) findViewById(R.id.bt_guest);
		btReg = (Button) findViewById(R.id.bt_reg);

		etAccount = (EditText) findViewById(R.id.et_account);
		etPswd = (EditText) findViewById(R.id.et_password);

		txtForgetPswd = (TextView) findViewById(R.id.txt_forgetPswd);
		txtHelpCenter = (TextView) findViewById(R.id.txt_helpCenter);

		chkSaveUserPswd = (CheckBox) findViewById(R.id.chk_savePswd);

		etAccount.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Undoes the TYPE_NULL set by hideSoftKeyboard so that tapping the field opens the
				// keyboard.
				etAccount.setInputType(InputType.TYPE_CLASS_TEXT);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etAccount, 0);
			}
		});

		btLogin.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});

		btGuest.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ViewLogin.this, ViewHome.class);
				startActivity(intent);
				// startActivity returns before ViewHome is created, so ViewHome already sees
				// is_login false and skips the profile check.
				Global.User.is_login = false;
			}
		});

		btReg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ViewLogin.this, ViewReg.class);
				startActivity(intent);
			}
		});		

		txtForgetPswd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(ViewLogin.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle("忘记密码")

				.setMessage(getResources().getString(R.string.login_forgetPswd_response))
				.setPositiveButton("发送密码到手机", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Debug.println(Debug.NO_SCOPE, "forget send password ok clicked.");
								try {

									// get user info
									User user = new User();
									// This request runs on the main thread inside the dialog
									// click. A ScvoException shows its uiMessage; any other
									// exception is only printed.
									ResultHead rh = user.forgetPassword_rh(
									etAccount.getEditableText().toString());
									Toast.makeText(getApplicationContext(), rh.getMessage(),Toast.LENGTH_LONG).show();
								} catch (ScvoException e) {
									Toast.makeText(getApplicationContext(), e.uiMessage, Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

							}

						}).show();
			}
		});

		txtHelpCenter.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ViewLogin.this, ViewHelp.class);
				startActivity(intent);
			}
		});

		// 手机屏幕分辨率判断
		PhoneUtil.init(this, this);
		// Warns when either side is below 320x400, for example a 240x320 screen; login still
		// works.
		if (PhoneUtil.screen_width < 320
				|| PhoneUtil.screen_height < 400) {
			Toast
					.makeText(this, "您的手机屏幕过小,建议使用320x400以上分辨率设备",
							Toast.LENGTH_LONG).show();
		}

		// 测试
		launch_autotest();
		
		// Always false, so the update and shortcut block below always runs.
		final boolean is_haobai = false;
		 
		SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE);

		if (! is_haobai) {
			
			boolean isFromViewHome = pref.getBoolean("fromViewHome", false);
				
			// The update check is skipped only for the one creation that follows a back-exit from
			// ViewHome.
			if ( ! isFromViewHome) {
				updateApp();
			} else {
				Debug.println(Debug.SCOPE_UPDATE, "not update, from ViewHome");
			}
			
			createShortcut();
		}
		
		// Resetting the flag here means later launches check for updates again.
		SharedPreferences.Editor editor = pref.edit();		
		editor.putBoolean("fromViewHome", false);				
		editor.commit();
	
	}	
	/**
	 * A new check is skipped only when the stored string exactly equals the current date-time in
	 * the default format. The new value is stored right after UpdateApp.updateApk is called.
	 */
	void updateApp() {
		SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE); 
		String lastUpdateTry = pref.getString("lastUpdateLong", "");
		String curr_DateTimeStr = DateFormat.getDateTimeInstance().format(new Date());
		if (! lastUpdateTry.equals(curr_DateTimeStr)) {
			Debug.println(Debug.SCOPE_UPDATE, "do update,last inquire = "  + lastUpdateTry);
			UpdateApp.updateApk(this);
			SharedPreferences.Editor editor = pref.edit();		
			editor.putString("lastUpdateLong", curr_DateTimeStr);
			editor.commit();
		} else {
			Debug.println(Debug.SCOPE_UPDATE, "not update,last inquire = "  + lastUpdateTry);
		}
	}

	/**
	 * Adds a shortcut whenever the stored version differs from the manifest version, then stores
	 * the current one. Example: stored 0 and manifest 5 adds a shortcut and stores 5; the next
	 * launch finds 5 and skips; after an upgrade to 6 a shortcut is added again.
	 */
	void createShortcut() {
		SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE); 
		int isFirstLaunch = pref.getInt("key_firstLaunch", 0);
		int currentVersion = UpdateApp.getManifestVersion();
		if (isFirstLaunch != currentVersion) {
			AndroidMisc.addShortcut(this);
		}
		SharedPreferences.Editor editor = pref.edit();		
		editor.putInt("key_firstLaunch", currentVersion);
		editor.commit();
	}
	

	@Override
	public void onResume() {
		// Every return to this screen drops the server session cookie and refills the fields from
		// the saved preferences.
		super.onResume();
		// clear session cookie while resumed.
		RequestFilter.cleanSession();
		Load_NamePasswd();
		hideSoftKeyboard();
	}

	/**
	 * Load 用户名/密码
	 */
	private void Load_NamePasswd() {
		SharedPreferences settings = getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
		// Written by doLogin from the checkbox before each attempt; when it is false both fields
		// are cleared even if a name was saved.
		need_autoLoad = settings.getBoolean("key_saveLoginPswd", false);
		if (!need_autoLoad) {
			chkSaveUserPswd.setChecked(false);
			etAccount.setText("");
			etPswd.setText("");
		} else {
			String strName = settings.getString("key_loginname", "");
			String strPswd = settings.getString("key_loginPswd", "");

			chkSaveUserPswd.setChecked(true);
			etAccount.setText(strName);
			etPswd.setText(strPswd);
		}
	}
	
	/**
	 * Moves focus to the account field and sets TYPE_NULL so the soft keyboard stays hidden until
	 * the field is tapped.
	 */
	private void hideSoftKeyboard() {
		etAccount.requestFocus();
		etAccount.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * Both fields need at least 3 characters; "ab" with any password only shows a toast. The
	 * checkbox choice is saved before the network attempt, so it is kept even if login fails.
	 */
	private void doLogin() {
		hideSoftKeyboard();
		if ((( etAccount.getText().toString().length() < 3)) 
			||  ( etPswd.getText().toString().length() < 3))	{
			Toast.makeText(this, "请输入正确的用户名密码", Toast.LENGTH_SHORT).show();
		} else {
			SharedPreferences pref = getSharedPreferences("lanbefen", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("key_saveLoginPswd", chkSaveUserPswd.isChecked());
			editor.commit();
				
			loginLoadingDialog = ProgressDialog.show(ViewLogin.this, "",
					getResources().getString(R.string.login_pleasewait), true);
			loginLoadingDialog.setCancelable(true);
			loginThread = new LoginThread();
			loginThread.start();
		}
	}
	
	/**
	 * 退出监控事件
	 */
	long lastBackKeyTime = 0;
	
	/**
	 * Same double-press rule as ViewHome (2500 ms), but the second press only finishes this
	 * activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean res = false;
		
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	 if (lastBackKeyTime != 0 && System.currentTimeMillis() - lastBackKeyTime <=  2500) {
	    		 this.finish();
	    		 lastBackKeyTime = System.currentTimeMillis();
	    		 res = true;						
	    	 }
	    	 else {
	    		 lastBackKeyTime = System.currentTimeMillis();
	    		 Toast.makeText(this, "再按一次退出天会调查", Toast.LENGTH_SHORT).show();
	    		 res = true;
	    	 }
	    } else {
	    		res = super.onKeyDown(keyCode, event);
	    	}
	    return res;
	}
	

			
	/**
	 * Launch AutoTest
	 */
	public void launch_autotest() {		
		// Only writes two test log lines and starts nothing.
		Debug.printlnTEST(" Start AutoTest.");
		Debug.printlnTEST(" Launch AutoTest END.");
	}


}
