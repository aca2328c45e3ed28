/*
 * Logs in with login rather than login_rh, then fetches the goods exchange log. GoodLogItemList
 * exposes the result as a static logItems array, so no list object is created. Each entry's fields
 * are read directly and printed. Any exception is printed together with its message.
 */
package com.dallarel.lanbefen.api.test;

import com.dallarel.lanbefen.api.GoodLogItem;
import com.dallarel.lanbefen.api.GoodLogItemList;
import com.dallarel.lanbefen.api.User;
import com.dallarel.util.Debug;

public class TestGoodExchangeHistory {
	public static void testGetHistory()
	{
		String username = "13800000001";
		String password = "<password1>";		
		User user = new User();		
		try{
			Debug.printlnTEST("login...");
			user.login(username , password);
			Debug.printlnTEST("get good exchange history...");
			GoodLogItemList.getExchangeLog_rh(username, 1, -1);
			
			
			Debug.printlnTEST("print all gifts...");
			// With zero entries the empty message is printed, and the loop below then runs zero
			// times.
			if(GoodLogItemList.logItems.length == 0 )
				Debug.printlnTEST("history emtpy...");
			for(GoodLogItem it : GoodLogItemList.logItems){				
				Debug.printlnTEST("item : id = "+it.id);
				Debug.printlnTEST("       name = "+it.name);
				Debug.printlnTEST("       pic = "+it.pic);
				Debug.printlnTEST("       price = "+it.price);
				Debug.printlnTEST("       cdkey = "+it.cdkey);
				Debug.printlnTEST("       password = "+it.password);
				Debug.printlnTEST("       time = "+it.time);
			}			
		}catch(Exception e)
		{
			e.printStackTrace();
			Debug.printlnTEST(e.getMessage());
		}
		
	}
}
