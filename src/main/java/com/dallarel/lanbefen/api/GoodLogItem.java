/*
 * One exchange record, its fields filled straight from a reply map by GoodLogItemList.
 */
package com.dallarel.lanbefen.api;

public class GoodLogItem {

	public int id;
	public String name;
	public String pic;
	public int price;
	public String cdkey;
	public String password;
	public String time;
}
