/*
 * Immutable value built from server data that holds one airline's id, its name and its card types.
 */
package com.dallarel.lanbefen.api;

//航空公司及其飞行卡类型
public class AircardCompany {

	private int id;
	private String name;
	/**
	 * null when the company's "types" list was missing or empty.
	 */
	private AircardType[] types;

	public AircardCompany(int id, String name, AircardType[] types) {
		this.id = id;
		this.name = name;
		this.types = types;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the internal array itself, so a caller that changes it changes this object.
	 */
	public AircardType[] getTypes() {
		return types;
	}
}
