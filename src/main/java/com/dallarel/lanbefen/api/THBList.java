package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the user's coin balance from service 401 and one page of history records from service 402.
 */
public class THBList{

	private THBRecord []thbs;
	private int number;

	/**
	 * service code:	401
	 * service name:	田惠币余额接口
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public String getTHBBalance(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		String request = RequestPaser.initRequest(401L, body);
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
	}

	/**
	 * service code:	401
	 * service name:	田惠币余额接口
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public ResultHead getTHBBalance_rh(String username)throws Exception{
		String str = this.getTHBBalance(username);
		Map<String,Object> b = ResultPaser.paserResultBody(str);
		if(b!=null)
			number = (int)((Long)b.get("number")).longValue();
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	402
	 * service name:	田惠币详细接口
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public String getTHBill(String username,int start,int number) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(402L, body);
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
	}

	/**
	 * service code:	402
	 * service name:	田惠币详细接口
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getTHBill_rh(String username,int start,int number)throws Exception{
		String str = this.getTHBill(username, start, number);
		ArrayList<Object> b = ResultPaser.paserResultBodyArray(str);
		// An empty or missing page sets thbs to null rather than a zero-length array. Each record
		// needs "count" and "thb", or the cast throws.
		if(ResultPaser.isArrayListNOTNull(b)){
			thbs = new THBRecord[b.size()];
			for(int i=0;i<b.size();i++){
				Map<String,Object> c = (Map<String, Object>) b.get(i);
				THBRecord obj = new THBRecord((String)c.get("datetime"),(String)c.get("description"),
						(int)((Long)c.get("count")).longValue(),(int)((Long)c.get("thb")).longValue());
				thbs[i] = obj;
			}
		}else{
			thbs = null;
		}
		return ResultPaser.parseResult(str); 
	}

	public THBRecord[] getThbs() {
		return thbs;
	}

	public void setThbs(THBRecord[] thbs) {
		this.thbs = thbs;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
