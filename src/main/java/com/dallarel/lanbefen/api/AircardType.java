/*
 * Immutable id and name pair for one card type, as listed by AircardCompany.getTypes.
 */
package com.dallarel.lanbefen.api;

//飞行卡类型
public class AircardType {

	private int id;
	private String name;

	public AircardType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
