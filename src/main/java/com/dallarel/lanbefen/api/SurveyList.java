/*
 * The three _rh methods differ only in service code and paging parameters. Each sends its body
 * through RequestFilter. The array body then goes through initSurveys and overwrites surveys. The
 * field therefore always reflects the most recent call, whichever list that was. The plain
 * variants return the decrypted reply text without parsing it.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the last survey list fetched: new surveys (301), finished surveys (302) or announcements
 * (303). The last two are paged by start (1-based) and number; a number of -1 is left out.
 */
public class SurveyList{

	private Survey []surveys;

	/**
	 * service code:	301
	 * service name:	用户新问卷列表
	 * @param username
	 * @return
	 */
	public String getSurvey(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		String request = RequestPaser.initRequest(301L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	301
	 * service name:	用户新问卷列表
	 * @param username
	 * @return
	 */
	public ResultHead getSurvey_rh(String username) throws Exception{
		String str = this.getSurvey(username);
		// A failed reply or an empty list sets surveys to null, which also discards any list
		// fetched before.
		surveys = initSurveys(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	302
	 * service name:	用户已完成问卷列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public String getSurveyHis(String username,int start,int number) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(302L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	302
	 * service name:	用户已完成问卷列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getSurveyHis_rh(String username,int start,int number) throws Exception{
		String str = this.getSurveyHis(username, start, number);
		// Uses the same parsing as 301, so a page past the end arrives as an empty list and leaves
		// surveys null.
		surveys = initSurveys(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	303
	 * service name:	问卷公告列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public String getAllSurvey(String username,int start,int number) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(start,          "start",     body);
		ParaFilter.putInt(number,         "number",    body);
		String request = RequestPaser.initRequest(303L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	303
	 * service name:	问卷公告列表
	 * @param username
	 * @param start
	 * @param number
	 * @return
	 */
	public ResultHead getAllSurvey_rh(String username,int start,int number) throws Exception{
		String str = this.getAllSurvey(username, start, number);
		// Announcements are parsed into the same Survey type with the same keys, so they support
		// the same join and end calls.
		surveys = initSurveys(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * An empty or missing list gives null, as in THBList. Every item needs "id" and "thb".
	 */
	private Survey[] initSurveys(ArrayList<Object> list){
		// Unlike PresentTicket.initPresentTickets, an empty list gives null rather than a
		// zero-length array.
		if(!ResultPaser.isArrayListNOTNull(list))
			return null;
		Survey []ans = new Survey[list.size()];
		for(int i=0;i<list.size();i++){
			Map<String,Object> map = (Map<String, Object>) list.get(i);
			// The fields that come only from 306 and 307 are not in list items, so each new Survey
			// starts with them null or 0. An item that is not a map throws ClassCastException.
			ans[i] = new Survey((int)((Long)map.get("id")).longValue(),(String)map.get("name"),
					(String)map.get("md5"),(String)map.get("datetime"),(String)map.get("state"),
					(int)((Long)map.get("thb")).longValue());
		}
		return ans;
	}

	public Survey[] getSurveys() {
		return surveys;
	}
}
