/*
 * Immutable coin record of income or spending with the resulting balance, read only through
 * getters.
 */
package com.dallarel.lanbefen.api;

/**
 * One coin record of service 402, built by THBList.getTHBill_rh.
 */
public class THBRecord{

	/**
	 * The field is named time, but its value comes from the reply key "datetime".
	 */
	private String time;//datetime:时间
	private String description;//description:说明
	private int count;//count:收支数 (负数为支出)
	private int thb;//thb:余额

	public THBRecord(String time, String description, int count, int thb) {
		this.time = time;
		this.description = description;
		this.count = count;
		this.thb = thb;
	}

	public String getTime() {
		return time;
	}

	public String getDescription() {
		return description;
	}

	public int getCount() {
		return count;
	}

	public int getThb() {
		return thb;
	}
}
