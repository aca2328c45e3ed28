/*
 * Immutable gift ticket entry parsed from a 404 reply by initRecords. Its dates stay as the
 * server's strings and are never parsed. The records are read only through getters.
 */
package com.dallarel.lanbefen.api;

import java.util.ArrayList;
import java.util.Map;

/**
 * One gift ticket record of service 404.
 */
public class PresentTicketRecord{

	private String gettime;//gettime:获得日期
	private String validtime;//validtime:到期日期
	private int count;//count:礼券额度
	private String datetime;//datetime:记录时间
	private String description;//description:记录说明
	private int thb;//thb:天会宝

	public PresentTicketRecord(String gettime, String validtime, int count,
			String datetime, String description, int thb) {
		this.gettime = gettime;
		this.validtime = validtime;
		this.count = count;
		this.datetime = datetime;
		this.description = description;
		this.thb = thb;
	}

	/**
	 * An empty or missing list gives null, as in THBList. Every record needs "count" and "thb".
	 */
	static PresentTicketRecord[] initRecords(ArrayList<Object> list){
		// Unlike PresentTicket.initPresentTickets, an empty list also gives null here, so "no
		// records" reaches callers as null and never as a zero-length array.
		if(!ResultPaser.isArrayListNOTNull(list))
			return null;
		PresentTicketRecord []ans = new PresentTicketRecord[list.size()];
		for(int i=0;i<list.size();i++){
			Map<String,Object> map = (Map<String, Object>) list.get(i);
			// Missing string keys come out as null fields, and numbers are narrowed from Long to
			// int.
			ans[i] = new PresentTicketRecord((String)map.get("gettime"),(String)map.get("validtime"),
					(int)((Long)map.get("count")).longValue(),(String)map.get("datetime"),
					(String)map.get("description"),(int)((Long)map.get("thb")).longValue());
		}
		return ans;
	}

	public String getGettime() {
		return gettime;
	}

	public String getValidtime() {
		return validtime;
	}

	public int getCount() {
		return count;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getDescription() {
		return description;
	}

	public int getThb() {
		return thb;
	}
}
