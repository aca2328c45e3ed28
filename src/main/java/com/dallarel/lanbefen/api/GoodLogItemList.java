/*
 * Requests a user's goods exchange log under request code 509 and turns the reply's list into
 * GoodLogItem records.
 */
package com.dallarel.lanbefen.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GoodLogItemList {

	/**
	 * Static, so one array is shared by every caller and is replaced by each getExchangeLog_rh
	 * call.
	 */
	public static GoodLogItem[] logItems;
	
	//商品兑换记录
	private static String getExchangeLog(String username, int start, int number) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		body.put("username", username);
		body.put("start", start);
		// A number of zero or below leaves this key out of the request; start is always sent.
		if(number>0){
			body.put("number", number);
		}
		String request=RequestPaser.initRequest(509L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public static ResultHead getExchangeLog_rh(String username, int start, int number) throws Exception{
		String ret = getExchangeLog(username, start, number);
		//paser logItemList from ret;
		ArrayList<Object> list = (ArrayList<Object>)ResultPaser.paserResultBodyArray(ret);
		// A reply without a list (no records, or a refusal) gives an empty array.
		if (list == null) list = new ArrayList<Object>();
		logItems = new GoodLogItem[list.size()];
		for (int i=0; i<list.size(); ++i) {
			Map<String, Object> logMap = (Map<String, Object>)list.get(i);
			logItems[i] = new GoodLogItem();
			// id and price must arrive as Long; a missing one throws NullPointerException while
			// unboxing, and values outside int range keep only their low 32 bits.
			logItems[i].id = (int)((long)((Long) logMap.get("id")));
			logItems[i].name = (String) logMap.get("name");
			logItems[i].pic = (String) logMap.get("pic");
			logItems[i].price = (int)((long)((Long) logMap.get("price")));
			logItems[i].cdkey = (String) logMap.get("cdkey");
			logItems[i].password = (String) logMap.get("password");
			logItems[i].time = (String) logMap.get("time");
		}
		// The reply is parsed again here for its head; the body was already read above.
		return ResultPaser.parseResult(ret);
		
	}
}
