/*
 * Registers an account with the device IMEI from PhoneUtil, logs in, then runs the account
 * settings demo. testForgetPassword separately calls forgetPassword_rh for the same number without
 * logging in. The Android Context is used only for the IMEI lookup.
 */
package com.dallarel.lanbefen.api.test;

import android.content.Context;

import com.dallarel.lanbefen.api.User;
import com.dallarel.util.Debug;
import com.dallarel.util.PhoneUtil;

public class TestReg {
	
	public static void test(Context context){
		String username = "13800000001";
		String password = "<password1>";
			
		User user = new User();
		
		try{
			user.registration_rh(username , password,PhoneUtil.getIMEI(context) );
			user.login(username , password);
			// TestAccountSetting.test logs in again and catches its own exceptions, so failures
			// inside it never reach this catch.
			TestAccountSetting.test();
		}catch(Exception e)
		{
			e.printStackTrace();
			Debug.printlnTEST(e.getMessage());
		}
	}
	
	
	public static void testForgetPassword()
	{
		try {
			String username = "13800000001";
			User user = new User();
			user.forgetPassword_rh(username);
		} catch (Exception e) {
			e.printStackTrace();
			Debug.printlnTEST(e.getMessage());
		}
		
	}
}
