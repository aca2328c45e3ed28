/*
 * Each _rh call sends one request and overwrites only its own array. The two arrays can therefore
 * come from different calls and pages. getPTRecord_rh borrows a temporary PresentTicket to reuse
 * its 404 request and parsing, instead of building the body here.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one page of the user's gift tickets (403) and one page of all the user's ticket records
 * (404 without a ticket id, through PresentTicket).
 */
public class PresentTicketList{

	private PresentTicket []presentTickets;
	private PresentTicketRecord []presentTicketRecords;

	/**
	 * service code:	403
	 * service name:	用户礼券列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public String getPT(String username,int start,int number) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(403L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	403
	 * service name:	用户礼券列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getPT_rh(String username,int start,int number) throws Exception{
		String str = this.getPT(username, start, number);
		// A missing or non-array body gives null, while an empty array gives a zero-length array,
		// so callers must handle both.
		presentTickets = PresentTicket.initPresentTickets(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	404
	 * service name:	礼券记录接口 (不带礼券id: 用户全部礼券记录)
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getPTRecord_rh(String username,int start,int number) throws Exception{
		PresentTicket all = new PresentTicket(-1, null, 0);	// id -1 不发送
		ResultHead rh = all.getPTInfo_rh(username, start, number);
		// The temporary ticket's records array is taken by reference; the ticket itself is
		// dropped.
		presentTicketRecords = all.getPresentTicketRecords();
		return rh;
	}

	public PresentTicket[] getPresentTickets() {
		return presentTickets;
	}

	public PresentTicketRecord[] getPresentTicketRecords() {
		return presentTicketRecords;
	}
}
