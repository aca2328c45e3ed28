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
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
	}

	/**
	 * service code:	301
	 * service name:	用户新问卷列表
	 * @param username
	 * @return
	 */
	public ResultHead getSurvey_rh(String username) throws Exception{
		String str = this.getSurvey(username);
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
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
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
		RequestFilter obj = new RequestFilter();
		String result = obj.doRequest(request);
		return result;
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
		surveys = initSurveys(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * An empty or missing list gives null, as in THBList. Every item needs "id" and "thb".
	 */
	private Survey[] initSurveys(ArrayList<Object> b){
		if(!ResultPaser.isArrayListNOTNull(b))
			return null;
		Survey []ans = new Survey[b.size()];
		for(int i=0;i<b.size();i++){
			Map<String,Object> c = (Map<String, Object>) b.get(i);
			ans[i] = new Survey((int)((Long)c.get("id")).longValue(),(String)c.get("name"),
					(String)c.get("md5"),(String)c.get("datetime"),(String)c.get("state"),
					(int)((Long)c.get("thb")).longValue());
		}
		return ans;
	}

	public Survey[] getSurveys() {
		return surveys;
	}
}
