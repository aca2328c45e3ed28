/*
 * Logs in and prints the THB balance from THBList. It then requests bill records with arguments 1
 * and -1 and prints each record's time and description. One THBList object serves both calls. A
 * null result from getThbs is reported as an empty bill.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.THBList;
import com.dallarel.lanbefen.api.THBRecord;
import com.dallarel.lanbefen.api.User;
import com.dallarel.util.Debug;

/**
 * Test bill process.
 * 
 */
public class TestBill {

	public static void test() {
		try {

			String username = "13800000002";
			String password = "<password1>";

			Debug.printlnTEST(" 1. login");
			User userObj = new User();
			userObj.login_rh(username, password);

			Debug.printlnTEST(" 2. check for remaining THB ");
			THBList thbList = new THBList();
			thbList.getTHBBalance_rh(username);
			Debug.printlnTEST("天会宝余额=" + thbList.getNumber());

			Debug.printlnTEST(" 3. THB account detail.");
			// Uses the same (1, -1) argument pair as the other list calls in these tests; the
			// records are read afterwards through getThbs.
			thbList.getTHBill_rh(username, 1, -1);
			THBRecord[] thbRecord = thbList.getThbs();
			if (thbRecord == null)
				Debug.printlnTEST(" Emtpy bill record.");
			else{
				for (THBRecord rec : thbRecord){
					Debug.printlnTEST(" time=" + rec.getTime() + " desc="
							+ rec.getDescription());
				}
			}
			
			Debug.printlnTEST("\r\n\r\n\tEND OF TEST.");

		} catch (Exception e) {

			e.printStackTrace();
		}		

	}

}
