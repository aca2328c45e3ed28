/*
 * Fetches a user's coin balance (service 401) and detailed bill records (service 402). Each
 * service has a raw-reply method plus an _rh wrapper that parses the reply with ResultPaser and
 * keeps the result in this object: the balance in number and the records in thbs.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class THBList{

	private THBRecord []thbs;
	/**
	 * Balance from the last getTHBBalance_rh reply that had a body; it is unrelated to the number
	 * argument of getTHBill.
	 */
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
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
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
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		if(body!=null)
			number = (int)((Long)body.get("number")).longValue();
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
		// start and number page the records. The number parameter shadows the field, so asking for
		// 20 records from start 0 leaves the stored balance unchanged.
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(402L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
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
		ArrayList<Object> list = ResultPaser.paserResultBodyArray(str);
		// An absent or empty list sets thbs to null, dropping the previous page. Each record map
		// needs Long "count" and "thb" values.
		if(ResultPaser.isArrayListNOTNull(list)){
			thbs = new THBRecord[list.size()];
			for(int i=0;i<list.size();i++){
				Map<String,Object> map = (Map<String, Object>) list.get(i);
				THBRecord record = new THBRecord((String)map.get("datetime"),(String)map.get("description"),
						(int)((Long)map.get("count")).longValue(),(int)((Long)map.get("thb")).longValue());
				thbs[i] = record;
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
