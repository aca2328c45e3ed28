/*
 * Each request method builds a body from the username plus this survey's id, and md5, state or
 * gift where the service needs them. It sends the body through RequestFilter and returns the
 * decrypted reply text. Each _rh variant parses that reply, copies values from the reply body into
 * this object and returns the parsed head. welcome, hasgift, title, description and presentTickets
 * keep their defaults of null or 0 until their _rh call runs, and each later call overwrites them.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * One survey of the lists from SurveyList (301 to 303), plus the calls for joining (306), ending
 * (307) and its gift tickets (308, 309). The server keeps the survey joined by takePartIn as the
 * session's current survey, so SurveyQuestion.answer sends no survey id.
 */
public class Survey{

	//json result of 301 to 303
	private int id;//id:问卷id
	private String name;//name:问卷名称
	private String md5;//md5:问卷md5
	private String datetime;//datetime:问卷日期
	private String state;//state:问卷状态
	private int thb;//thb:奖励天会宝

	private String welcome;//welcome:欢迎词 (306)
	private int hasgift;//hasgift:是否有礼券 1:有 (306)
	private String title;//title:结束语 (307)
	private String description;//description:结束说明 (307)
	private PresentTicket []presentTickets;//问卷礼券 (308)

	public Survey(int id, String name, String md5, String datetime,
			String state, int thb) {
		this.id = id;
		this.name = name;
		this.md5 = md5;
		this.datetime = datetime;
		this.state = state;
		this.thb = thb;
	}

	/**
	 * service code:	306
	 * service name:	参加问卷
	 * @param username
	 * @return
	 */
	public String takePartIn(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(id,             "id",        body);
		// md5 is sent back exactly as received in the list item from SurveyList.
		ParaFilter.putString(md5,         "md5",       body);
		String request = RequestPaser.initRequest(306L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	306
	 * service name:	参加问卷
	 * @param username
	 * @return
	 */
	public ResultHead takePartIn_rh(String username) throws Exception{
		String str = this.takePartIn(username);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		// The body is null when the reply has no object body, as on a failed call. welcome and
		// hasgift then keep their earlier values.
		if(body!=null){
			welcome = (String)body.get("welcome");
			// If a body is present but "hasgift" is missing, this unboxing throws
			// NullPointerException.
			hasgift = (int)((Long)body.get("hasgift")).longValue();
		}
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	307
	 * service name:	结束问卷
	 * @param username
	 * @param state: 结束状态 (答题页送"ok")
	 * @return
	 */
	public String endSurvey(String username,String state) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(id,             "id",        body);
		ParaFilter.putString(state,       "state",     body);
		String request = RequestPaser.initRequest(307L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	307
	 * service name:	结束问卷
	 * @param username
	 * @param state
	 * @return
	 */
	public ResultHead endSurvey_rh(String username,String state) throws Exception{
		String str = this.endSurvey(username, state);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		// Same pattern as takePartIn_rh: without an object body, title and description are left
		// unchanged. The head is still returned for the caller to check.
		if(body!=null){
			title = (String)body.get("title");
			description = (String)body.get("description");
		}
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	308
	 * service name:	问卷礼券列表
	 * @param username
	 * @return
	 */
	public String getSurveyGift(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(id,             "id",        body);
		String request = RequestPaser.initRequest(308L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	308
	 * service name:	问卷礼券列表
	 * @param username
	 * @return
	 */
	public ResultHead getSurveyGift_rh(String username) throws Exception{
		String str = this.getSurveyGift(username);
		// The 308 list goes through PresentTicket.initPresentTickets, so an empty list gives a
		// zero-length array here, while SurveyList turns an empty list into null.
		presentTickets = PresentTicket.initPresentTickets(ResultPaser.paserResultBodyArray(str));
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	309
	 * service name:	保存问卷礼券选择
	 * @param username
	 * @param gift: 选中的礼券id
	 * @return
	 */
	public String saveSurveyGift(String username,int gift) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		ParaFilter.putString(username,    "username",  body);
		ParaFilter.putInt(id,             "id",        body);
		ParaFilter.putInt(gift,           "gift",      body);
		String request = RequestPaser.initRequest(309L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	309
	 * service name:	保存问卷礼券选择
	 * @param username
	 * @param gift
	 * @return
	 */
	public ResultHead saveSurveyGift_rh(String username,int gift) throws Exception{
		String str = this.saveSurveyGift(username, gift);
		// Nothing from the 309 reply body is stored; only the head is returned.
		return ResultPaser.parseResult(str); 
	}

	public String getName() {
		return name;
	}

	public String getMd5() {
		return md5;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getState() {
		return state;
	}

	public int getThb() {
		return thb;
	}

	public String getWelcome() {
		return welcome;
	}

	public int getHasgift() {
		return hasgift;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public PresentTicket[] getPresentTickets() {
		return presentTickets;
	}
}
