/*
 * Groups city codes by province, giving one ProvinceCityLink for each province that has at least
 * one city.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.Debug;

import java.util.ArrayList;

public class DataCityQuiz {

	/**
	 * Cities keep their input order within a province, and duplicates are added twice; provinces
	 * come out in Values.province_name index order. Example: cities in provinces at indexes 3, 0
	 * and 3 give two links, index 0 first with one city, then index 3 with two. No cities gives an
	 * empty array.
	 */
	public ProvinceCityLink[] getLink(short[] cities) {
		short[] provinceCnt = new short[Values.province_name.length];
		ProvinceCityLink[] longList = new ProvinceCityLink[Values.province_name.length];
		short nonzeroPCnt = 0;
		for (short city: cities) {
			short prov = Values.getProvinceOfCity(city);
			short pidx = Values.getProvinceIndexFromCode(prov);
			if (provinceCnt[pidx] == 0) ++nonzeroPCnt;
			++provinceCnt[pidx];
			if (longList[pidx] == null) {
				longList[pidx] = new ProvinceCityLink();
			}
			longList[pidx].cityIds.add(city);
		}
		//去掉没有城市的省份
		ProvinceCityLink[] compactList = new ProvinceCityLink[nonzeroPCnt];
		int curr_i = 0;
		for (int i=0; i<longList.length; ++i)
			if (longList[i] != null)
				compactList[curr_i++] = longList[i];
		if (curr_i != nonzeroPCnt)
			Debug.println(Debug.SCOPE_ERROR, "error 1 in DataCityQuiz.getLink()");
		
		return compactList;
	}
	
	class ProvinceCityLink {
		public int provinceId;
		public ArrayList<Short> cityIds = new ArrayList<Short>();

		public ProvinceCityLink() {
			
		}
		
	}
}
