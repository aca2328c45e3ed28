/*
 * Exercises account settings for one account. It logs in and fetches personal info, then prints
 * that info and the stored airline VIP cards. It then calls password reset and profile save,
 * printing the server message when success is not 1. Coded profile fields are printed through
 * Values lookups (city, income, degree, job type) instead of as raw values. All steps share one
 * User object, and the getters are read after getInfo_rh on that object. Any exception skips the
 * remaining steps and is printed.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.Aircard;
import com.dallarel.lanbefen.api.ResultHead;
import com.dallarel.lanbefen.api.User;
import com.dallarel.lanbefen.api.Values;
import com.dallarel.util.Debug;

/**
 * 
 * demo for account setting
 * 
 */
public class TestAccountSetting {

	public static void test() {
		
		try {
			String username = "13800000001";
			String password = "<password1>";
			
			Debug.printlnTEST(" LOGIN ");
			User user = new User();
			user.login_rh(username, password);
			
			Debug.printlnTEST(" 7.1  Getting account personal info.");
			ResultHead rh = user.getInfo_rh();
			
			Debug.printlnTEST("--------- print user info -----------");
			Debug.printlnTEST("mobile=" + user.getMobile());
			Debug.printlnTEST("name=" + user.getName());
			Debug.printlnTEST("sex=" + user.getSex());
			Debug.printlnTEST("city=" + Values.getCity(user.getCity()));
			Debug.printlnTEST("birthday=" + user.getBirthday());
			Debug.printlnTEST("income=" + Values.getIncome(user.getIncome()));
			// Family income is decoded with the same Values.getIncome table as personal income.
			Debug.printlnTEST("family_income="
					+ Values.getIncome(user.getFamily()));
			Debug.printlnTEST("education="
					+ Values.getDegree(user.getEducation()));
			Debug.printlnTEST("job=" + Values.getJobType(user.getJob()));
			Debug.printlnTEST("marry=" + user.getMarry());
			Debug.printlnTEST("child=" + user.getChild());
			Debug.printlnTEST("childBirthday=" + user.getChildbirthday());

			Debug.printlnTEST("--------- print airline VIPs! -------");
			Aircard[] aircards = user.getAirvips();
			// A null array is what prints the no-cards message; an empty array would print "in all
			// 0 cards." instead.
			if (aircards == null) {
				Debug.printlnTEST(" no airline VIP cards stored!");
			} else {
				Debug.printlnTEST(" in all " + aircards.length + " cards.");
				for (Aircard ac : aircards) {
					Debug.printlnTEST("user's card index=" + ac.getId());
					Debug.printlnTEST("airline ID=" + ac.getAirid());
					Debug.printlnTEST("airline name=" + ac.getAirname());
					Debug.printlnTEST("firstname=" + ac.getFirstname());
					Debug.printlnTEST("lastname=" + ac.getLastname());

					Debug.printlnTEST("VIP card number =" + ac.getVip());
					Debug.printlnTEST("card type id=" + ac.getType());
					Debug.printlnTEST("carld name=" + ac.getTypename());
				}
			}
			

			Debug.printlnTEST(" 7.2 change password ");
			// The same password is passed as all three string arguments, with 0 as the last
			// argument. The outcome is read from getSuccess() == 1.
			rh = user.reSetPassword_rh(password, password, password, 0);

			if (rh.getSuccess() == 1) {
				Debug.printlnTEST(" reset password success.");
			} else {
				Debug.printlnTEST(" failed. m=" + rh.getMessage());
			}

			Debug.printlnTEST(" 7.3 change user information ");
			// The only real values passed are the username (twice) and the birthday just loaded.
			// Every other argument is -1 or null. The result is reported only when success is not
			// 1.
			rh = user.saveInfo_rh(username, username, null, user
							.getBirthday(), -1, -1, -1, -1, -1, -1, -1, null,
					-1);

			if (rh.getSuccess() != 1) {
				Debug.printlnTEST(" failed. m=" + rh.getMessage());
			}
			
			Debug.printlnTEST("\r\n\r\n\tEND OF TEST.");

		} catch (Exception e) {

			e.printStackTrace();
		}		

	}	

}
