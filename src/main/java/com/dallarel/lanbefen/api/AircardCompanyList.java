/*
 * Fetches the user's flight card companies, each with its card types, and keeps them as an array
 * for later reads. getAircardList sends the username under request code 605 and returns the raw
 * reply. getAircardList_rh turns the reply's list of maps into AircardCompany objects holding
 * AircardType arrays, then parses the reply head separately.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AircardCompanyList {

	private AircardCompany[] aircardCompanyArray;
	
	//查询飞行卡列表
	public String getAircardList(String username) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putString(username, "username", body);
		String request=RequestPaser.initRequest(605L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	@SuppressWarnings("unchecked")
	public ResultHead getAircardList_rh(String username) throws Exception{
		String ret = getAircardList(username);
		//paser airdatalist from ret;
		ArrayList<Object> list = (ArrayList<Object>)ResultPaser.paserResultBodyArray(ret);
		if(ResultPaser.isArrayListNOTNull(list)){
			AircardCompany aircardCompany;
			// The array is replaced only when the list passes isArrayListNOTNull; otherwise the
			// array from an earlier call stays.
			aircardCompanyArray = new AircardCompany[list.size()];
			for (int i=0; i < list.size(); ++i) {
				Map<String, Object> map = (Map<String, Object>)list.get(i);
				ArrayList<Object> typeList = (ArrayList<Object>) map.get("types");
				// Stays null for a company whose "types" list fails the check.
				AircardType[] typeArray = null;
				if (ResultPaser.isArrayListNOTNull(typeList)) {
					typeArray = new AircardType[typeList.size()];
					for (int j=0; j < typeList.size(); ++j) {
						Map<String, Object> typeMap = (Map<String, Object>) typeList.get(j);
						// The id must arrive as a Long: unboxing a missing id throws
						// NullPointerException, another type throws ClassCastException, and
						// narrowing to int keeps only the low 32 bits.
						AircardType aircardType = new AircardType((int)((long)((Long) typeMap.get("id"))), 
								(String) typeMap.get("name"));
						typeArray[j] = aircardType;
					}
				}
				aircardCompany = new AircardCompany((int)((long)((Long) map.get("id"))),
						(String) map.get("name"), typeArray);
				aircardCompanyArray[i] = aircardCompany;
			}
		}
		return ResultPaser.parseResult(ret);
	}
	
	public AircardCompany[] getAircardCompanyArray() {
		return aircardCompanyArray;
	}

	public void setAircardCompanyArray(AircardCompany[] aircardCompanyArray) {
		this.aircardCompanyArray = aircardCompanyArray;
	}

}
