/*
 * getPTInfo builds the 404 body from the username, this ticket's own id and the page bounds, sends
 * it through RequestFilter and returns the decrypted reply text. getPTInfo_rh parses that reply's
 * array body into presentTicketRecords and then returns the parsed head. The records field stays
 * null until getPTInfo_rh runs, and each call replaces it.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One kind of gift ticket (礼券), from PresentTicketList (403) or Survey.getSurveyGift (308), and
 * one page of its records (404).
 */
public class PresentTicket{

	private int id;//id:礼券id
	private String name;//name:礼券名称
	private int count;//count:礼券个数
	private PresentTicketRecord []presentTicketRecords;

	public PresentTicket(int id, String name, int count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	/**
	 * Builds tickets from the parsed JSON list of 308 or 403. null input gives null, an empty list
	 * a zero-length array. Every item needs "id" and "count".
	 */
	static PresentTicket[] initPresentTickets(ArrayList<Object> list){
		if(list==null)
			return null;
		PresentTicket []ans = new PresentTicket[list.size()];
		for(int i=0;i<list.size();i++){
			// JSON numbers arrive as Long, hence the unboxing and the narrowing int cast. An item
			// that is not a map throws ClassCastException.
			Map<String,Object> map = (Map<String, Object>) list.get(i);
			ans[i] = new PresentTicket((int)((Long)map.get("id")).longValue(),(String)map.get("name"),
					(int)((Long)map.get("count")).longValue());
		}
		return ans;
	}

	/**
	 * service code:	404
	 * service name:	礼券记录接口
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public String getPTInfo(String username,int start,int number) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		// The id comes from the instance rather than a parameter; PresentTicketList builds an
		// instance with id -1 to ask for all records.
		ParaFilter.putInt(id,             "id",        body);
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(404L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	404
	 * service name:	礼券记录接口
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getPTInfo_rh(String username,int start,int number) throws Exception{
		String str = this.getPTInfo(username, start, number);
		// The body is stored before the head is checked, so the records are replaced even when
		// success is not 1. Callers must check the returned head before trusting them.
		presentTicketRecords = PresentTicketRecord.initRecords(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public PresentTicketRecord[] getPresentTicketRecords() {
		return presentTicketRecords;
	}
}
