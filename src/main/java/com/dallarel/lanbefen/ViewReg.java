/*
 * Handles account registration: checks the username, password, confirmation and agreement checkbox
 * locally, then registers with the server using the device IMEI from PhoneUtil. On success it
 * stores the credentials in Global.User and in the "lanbefen" preferences, logs in, sets
 * "fromViewHome" and opens ViewLogin. The agreement text opens in a dialog.
 */
package com.dallarel.lanbefen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dallarel.lanbefen.api.RequestFilter;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.PhoneUtil;

public class ViewReg extends Activity{
	TextView txtAgreement,txtHelp;
	EditText etUsrname,etPswd,etPswdConfirm;
	CheckBox chkAccept;
	Button btReg;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		

		
		//第二个是帮助中心
		btReg = (Button)findViewById(R.id.bt_reg);
		txtHelp = (TextView)findViewById(R.id.txt_helpCenter);
		txtAgreement = (TextView)findViewById(R.id.txt_agreement);
		etUsrname = (EditText)findViewById(R.id.et_usrname);
		etPswd = (EditText)findViewById(R.id.et_pswd);
		etPswdConfirm = (EditText)findViewById(R.id.et_pswd_confirm);
		chkAccept = (CheckBox)findViewById(R.id.chk_accept);

	
		
		btReg.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String usrname = etUsrname.getText().toString();
				String pswd = etPswd.getText().toString();
				String pswdConfirm = etPswdConfirm.getText().toString();
				
				boolean is_uiside_error = true;
				String toastMsg = "";
				
				//这里做出错处理
				//检查用户名是否合法(6-16位)
				if (!usrname.matches("[a-zA-Z0-9_]{6,16}")) {
					toastMsg = getResources().getString(R.string.reg_illegal_usrname);
				}
				//检查两次密码是否相同
				else if (!pswd.equals(pswdConfirm)){
					toastMsg = getResources().getString(R.string.reg_pwsd_diff);
				}
				//检查密码是否合法(6-16位)
				else if (!pswd.matches("[a-zA-Z0-9_]{6,16}")){
					toastMsg = getResources().getString(R.string.reg_illegal_pswd);
				}
				//检查是否接受协议
				else if (!chkAccept.isChecked()) {
					toastMsg = getResources().getString(R.string.reg_must_accept);
				}
				else 
					is_uiside_error = false;

		        if(is_uiside_error){
		        	Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
		        }
		        else{
		        	doRegister(usrname, pswd);
		        }
		     }

			// Registration and the later login are called straight from the click listener and
			// finish before it returns.
			private void doRegister(String usrname, String pswd){
				User newUser = new User();				
				RequestFilter.cleanSession();
				ResultHead rh = newUser.registration_rh(usrname, pswd, PhoneUtil.getIMEI(getApplicationContext()));
				String toastMsg = rh.getMessage();

				  // The server's message is shown whether or not registration succeeded.
				  Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();

				  if (rh.getSuccess()==1){
					Global.User.username=usrname;
					Global.User.pswd = pswd;
					SharedPreferences pref= getSharedPreferences("lanbefen", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("key_loginname", usrname);
					editor.putString("key_loginPswd", pswd);
					// The same editor is reused below to add the "fromViewHome" flag with a second
					// commit.
					editor.commit();
					//传递用户名和密码
		
					User userObj = new User();
					ResultHead result= userObj.login_rh(usrname, pswd);
					
					// If the automatic login fails, the screen closes without opening ViewLogin,
					// but the saved credentials stay in preferences.
					if (result.getSuccess()!=1){
						Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}				
					editor.putBoolean("fromViewHome", true);
					editor.commit();
		
					Intent intent=new Intent(ViewReg.this,ViewLogin.class);
					startActivity(intent);
					finish();
		
				  }
			}
		});
		
		txtAgreement.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				// The agreement text comes from the eula string resource; the dialog's only button
				// just closes it.
				String agreement = getResources().getString(R.string.eula);
				new AlertDialog.Builder(ViewReg.this)
				.setTitle("天会协议")
				.setMessage(agreement)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					 }
				})
				.show();
			}
		});
		
	}
	
}
