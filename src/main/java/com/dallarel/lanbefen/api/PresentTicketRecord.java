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
	static PresentTicketRecord[] initRecords(ArrayList<Object> b){
		if(!ResultPaser.isArrayListNOTNull(b))
			return null;
		PresentTicketRecord []ans = new PresentTicketRecord[b.size()];
		for(int i=0;i<b.size();i++){
			Map<String,Object> c = (Map<String, Object>) b.get(i);
			ans[i] = new PresentTicketRecord((String)c.get("gettime"),(String)c.get("validtime"),
					(int)((Long)c.get("count")).longValue(),(String)c.get("datetime"),
					(String)c.get("description"),(int)((Long)c.get("thb")).longValue());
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
