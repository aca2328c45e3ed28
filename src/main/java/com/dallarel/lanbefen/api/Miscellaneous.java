/*
 * Sends the caller's version number under request code 607 and keeps the reply's "apkurl" value in
 * the static updateURL, which every caller shares.
 */
package com.dallarel.lanbefen.api;

import java.util.HashMap;
import java.util.Map;

public class Miscellaneous {
	public static String updateURL;
	private static String updateInquire(int myver) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		body.put("myver", myver);
		String request=RequestPaser.initRequest(607L,body);
		
		
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	public static ResultHead updateInquire_rh(int myver) throws Exception{
		// Cleared before the request, so a thrown exception or an unsuccessful reply leaves it as
		// an empty string.
		updateURL = "";
		String ret = updateInquire(myver);
		ResultHead rh = ResultPaser.parseResult(ret);
		// Only a success value of 1 reads the body.
		if (rh.getSuccess() == 1) {
			Map<String, Object> body = ResultPaser.paserResultBody(ret);
			updateURL = (String) body.get("apkurl");
		} else {
			updateURL = "";
		}
		
		return ResultPaser.parseResult(ret);
	}

}
