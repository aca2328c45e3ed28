/*
 * Checks that for every province index, the code conversions round-trip and every city code maps
 * back to its province and to the name "province city".
 */
package com.dallarel.lanbefen.api;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValuesTest {

	@Test
	public void cityCodesRoundTripThroughEveryTable() {
		for (short p = 0; p < Values.province_name.length; p++) {
			short provinceCode = Values.getProvinceCodeFromIndex(p);
			assertEquals(p, Values.getProvinceIndexFromCode(provinceCode));
			String[] cities = Values.getCityList(provinceCode);
			assertTrue(cities.length > 0);
			for (int c = 0; c < cities.length; c++) {
				int city = Values.getCityCodeFromIndex(p, c);
				assertEquals(provinceCode, Values.getProvinceOfCity((short) city));
				// getCity joins the province name and the city name with one space.
				assertEquals(Values.province_name[p] + " " + cities[c], Values.getCity(city));
			}
		}
		// City code 0 gives an empty name.
		assertEquals("", Values.getCity(0));
	}
}
