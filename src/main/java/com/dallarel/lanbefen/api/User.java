/*
 * Client account object wrapping the registration, login, forgotten-password, password-change,
 * survey-count and profile services. Each service has a raw method that builds a body map, sends
 * it through RequestFilter under its service code and returns the reply string, plus an _rh
 * wrapper that parses it with ResultPaser and may copy fields into this object. Overloads without
 * a username reuse the stored username and password. Those come from the setters, or, for username
 * only, from a login_rh call that got a reply. registration_rh and login_rh turn any exception
 * into a locally built failure ResultHead instead of throwing.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class User{

	public static final int LOGIN_PASSWORD = 0;
	public static final int PAY_PASSWORD = 1;
	
	/**
	 * Stored credentials used by the overloads without parameters. password is filled only through
	 * setPassword.
	 */
	private String username;
	private String password;
	private String sno;

	//json result
	private String mobile;//mobile:手机号
	private String name;//name:用户名称
	private int sex;//sex:性别 1:男, 0:女
	private int city;//city:所在城市
	private String birthday;//birthday:生日
	private int income;//income:收入
	private int family;//family:家庭状况
	private int education;//education:学历
	private int job;//job:职业
	private int marry;//marry:婚姻状况
	private int child;//child:宝宝情况
	private String childbirthday;//childbirthday:团宝生日
	/**
	 * Survey count from getSurveyNum_rh; getInfo_rh does not set it.
	 */
	private int number;//number:问卷数量
	/**
	 * Cards built by getInfo_rh. They stay as before when the reply has no non-empty "airvips"
	 * list.
	 */
	private Aircard []airvips;

	/**
	 * service code:	103
	 * service name:	用户注册
	 * @param username: 手机号
	 * @param password:密码
	 * @param sno: 邀请者号码(不要则为null)
	 * @return
	 */
	public String registration(String username,String password,String sno) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// Values go into the map directly instead of through ParaFilter, so a null sno is stored
		// as a null entry rather than left out.
		body.put("username",username);
		body.put("password",password);
		body.put("sno",sno);
		String request = RequestPaser.initRequest(103L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	103
	 * service name:	用户注册
	 * @param username: 手机号
	 * @param password:密码
	 * @param sno: 邀请者号码(不要则为null)
	 * @return
	 */
	public ResultHead registration_rh(String username,String password,String sno){
		// Any exception from sending the request or from parsing yields a local head carrying the
		// failure message instead of propagating.
		ResultHead head=null;
		try{
			String str = this.registration(username, password, sno);
			head = ResultPaser.parseResult(str); 
		}catch(Exception ex){
			head = new ResultHead(0L,0L,"注册失败! 请检查网络.");
		}
		return head;
	}
	
	public String registration(String sno) throws Exception{
		// Uses the stored username and password; both are null unless set beforehand.
		return this.registration(this.username, this.password, sno);
	}

	public ResultHead registration_rh(String sno)throws Exception{
		return this.registration_rh(this.username, this.password, sno);
	}
	
	/**
	 * service code:	106
	 * service name:	用户忘记密码
	 * @param username: 手机号
	 * @return
	 */
	public  String forgetPassword(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// Service 106 sends only username, and the _rh wrapper keeps nothing from the reply.
		body.put("username",username);
		String request = RequestPaser.initRequest(106L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	106
	 * service name:	用户忘记密码
	 * @param username: 手机号
	 * @return
	 */
	public  ResultHead forgetPassword_rh(String username)throws Exception{
		return ResultPaser.parseResult(this.forgetPassword(username)); 
	}


	/**
	 * service code:	104
	 * service name:	用户登录
	 * @param username: 手机号
	 * @param password: 密码
	 * @return
	 */
	public String login(String username,String password) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		body.put("username",username);
		body.put("password",password);
		String request = RequestPaser.initRequest(104L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	104
	 * service name:	用户登录
	 * @param username: 手机号
	 * @param password: 密码
	 * @return
	 */
	public ResultHead login_rh(String username,String password)
	{
		ResultHead result = null;
		try {
			// username is stored only after login returns a reply and before that reply is parsed,
			// so a rejected login still replaces the stored username. The password is never stored
			// here.
			String str = this.login(username, password);
			this.username = username;
			result = ResultPaser.parseResult(str);
		} catch (Exception e) {
			// Any exception, from the request or from parsing, becomes a local failure head
			// instead of being thrown.
			result = new ResultHead(0L,0L,"登录失败!");
		}
		return result; 
	}
	
	public String login() throws Exception{
		// Sends the stored password, which only setPassword fills.
		return this.login(this.username, this.password);
	}

	public ResultHead login_rh()throws Exception{
		return this.login_rh(this.username, this.password);
	}

	/**
	 * service code:	105
	 * service name:	用户问卷数量接口
	 * @param username:手机号
	 * @return
	 */
	public String getSurveyNum(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// Service 105 sends only username.
		body.put("username",username);
		String request = RequestPaser.initRequest(105L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	105
	 * service name:	用户问卷数量接口
	 * @param username:手机号
	 * @return
	 */
	public ResultHead getSurveyNum_rh(String username)throws Exception{
		String str = this.getSurveyNum(username);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		if(body!=null)
			number = (int)((Long)body.get("number")).longValue();
		return ResultPaser.parseResult(str); 
	}

	public String getSurveyNum() throws Exception{
		return this.getSurveyNum(this.username);
	}

	public ResultHead getSurveyNum_rh()throws Exception{
		return this.getSurveyNum_rh(this.username);
	}
	
	
	/**
	 * service code:	601
	 * service name:	用户详细信息
	 * @param username:手机号
	 * @return
	 */
	public String getInfo(String username) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// Service 601 sends only username; getInfo_rh copies the reply into the profile fields.
		body.put("username",username);
		String request = RequestPaser.initRequest(601L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	/**
	 * service code:	601
	 * service name:	用户详细信息
	 * @param username:手机号
	 * @return
	 */
	public ResultHead getInfo_rh(String username)throws Exception{
		String str = this.getInfo(username);
		Map<String,Object> body = ResultPaser.paserResultBody(str);
		// A null body changes nothing. Otherwise fields are overwritten in the order below.
		if(body!=null){
			mobile= (String)body.get("mobile");
			name  = (String)body.get("name");
			// Most numeric keys must be present Longs. A missing one throws NullPointerException
			// and stops the copy part-way, leaving the earlier fields already updated.
			sex   = (int)((Long)body.get("sex")).longValue();
			// city alone falls back to 0 when its key is missing or not a Long, because both the
			// unboxing and the cast failure are caught.
			try {
				city  = (int)((Long)body.get("city")).longValue();
			} catch (Exception e) {
				city  = 0;
			}
			try {
				// birthday falls back to an empty string only when the value is not a String. A
				// missing key just gives null, since casting null does not throw.
				birthday  = (String)body.get("birthday");
			} catch (Exception e) {
				birthday  = "";
			}
			income    = (int)((Long)body.get("income")).longValue();
			family    = (int)((Long)body.get("family")).longValue();
			education = (int)((Long)body.get("education")).longValue();
			job       = (int)((Long)body.get("job")).longValue();
			marry     = (int)((Long)body.get("marry")).longValue();
			child     = (int)((Long)body.get("child")).longValue();
			childbirthday = (String)body.get("childbirthday");
			ArrayList<Object> airvipList = (ArrayList<Object>) body.get("airvips");
			// Cards are rebuilt only for a non-empty list. Each card needs a Long "id", while
			// missing string keys become null.
			if(ResultPaser.isArrayListNOTNull(airvipList)){
				airvips = new Aircard[airvipList.size()];
				for(int i=0;i<airvipList.size();i++){
					Map<String,Object>airvipMap = (Map<String,Object>)airvipList.get(i);					 
					Aircard aircard = new Aircard((int)((Long)airvipMap.get("id")).longValue(),(String)airvipMap.get("airname"),(String)airvipMap.get("vip"),
							(String)airvipMap.get("firstname"),(String)airvipMap.get("lastname"),(String)airvipMap.get("type"));
					airvips[i] = aircard;
				}
			}
		}
		return ResultPaser.parseResult(str); 
	}

	/**
	 * service code:	601
	 * service name:	用户详细信息
	 * @return
	 */
	public String getInfo()throws Exception{
		return this.getInfo(this.username);
	}

	/**
	 * service code:	601
	 * service name:	用户详细信息
	 * @return
	 */
	public ResultHead getInfo_rh()throws Exception{
		return this.getInfo_rh(this.username);
	}

	/**
	 * service code:	602
	 * service name:	用户密码修改接口
	 * @param username  手机号
	 * @param old       旧密码
	 * @param newPass   新密码
	 * @param confim    密码确认
	 * @param type      修改提现密码还是登录密码
	 * @return
	 */
	public String reSetPassword(String username,String old,String newPass,String confim,int type) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// Values go into the map directly, so null strings are stored as null entries.
		body.put("username",username);
		body.put("old",old);
		body.put("new",newPass);
		body.put("confirm",confim);
		// type is widened to long so that it is boxed as a Long. newPass and confim travel under
		// the keys "new" and "confirm".
		body.put("type",(long)type);
		//service code:	602
		//service name:	用户密码修改接口
		String request = RequestPaser.initRequest(602L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	public ResultHead reSetPassword_rh(String username,String old,String newPass,String confim,int type)throws Exception{
		String str = this.reSetPassword(username, old, newPass, confim, type);
		return ResultPaser.parseResult(str);
	}

	public String reSetPassword(String old,String newPass,String confim,int type)throws Exception{
		// Uses the stored username with the given passwords.
		return this.reSetPassword(this.username, old, newPass, confim, type);
	}

	public ResultHead reSetPassword_rh(String old,String newPass,String confim,int type)throws Exception{
		return this.reSetPassword_rh(this.username, old, newPass, confim, type);
	}

	/**
	 * service code:	603
	 * service name:	 用户详细信息修改接口
	 * @param username:		必填	手机号
	 * @param mobile:		非必填	手机号
	 * @param name:			非必填    用户名称
	 * @param birthday:		非必填	生日
	 * @param sex:			非必填	性别 1:男, 0:女
	 * @param income:		非必填	收入
	 * @param family:		非必填	家庭状况
	 * @param education:	非必填	学历
	 * @param job:			非必填	职业
	 * @param marriage:		非必填	婚姻状况
	 * @param child:		非必填	宝宝情况
	 * @param childbirthday:非必填	团宝生日
	 * @param city:			非必填	所在城市
	 * @return
	 */
	public String saveInfo(String username,String mobile,String name,String birthday,int sex,
			int income,int family,int education,int job,int marriage,int child,String childbirthday,int city) throws Exception{
		Map<String,Object> body = new HashMap<String,Object>();
		// username is always added. Every other value is optional and left out rather than sent:
		// strings when null, ints when negative. So -1 means leave unchanged while 0 is sent; for
		// example sex=-1 omits sex and sex=0 sends 0.
		ParaFilter.putString(username,"username",body);
		if(mobile!=null)
			ParaFilter.putString(mobile,"mobile",body);
		if(birthday!=null)
			ParaFilter.putString(birthday,"birthday",body);
		if(name!=null)
			ParaFilter.putString(name,"name",body);
		if(sex>=0)
			ParaFilter.putInt(sex,"sex",body);
		if(income>=0)
			ParaFilter.putInt(income,"income",body);
		if(family>=0)
			ParaFilter.putInt(family,"family",body);
		if(education>=0)
			ParaFilter.putInt(education,"education",body);
		if(job>=0)
			ParaFilter.putInt(job,"job",body);
		// Marital status is sent under "marriage", while getInfo_rh reads it back from "marry".
		if(marriage>=0)
			ParaFilter.putInt(marriage,"marriage",body);
		if(child>=0)
			ParaFilter.putInt(child,"child",body);
		if(childbirthday!=null)
			ParaFilter.putString(childbirthday,"childbirthday",body);
		if(city>=0)
			ParaFilter.putInt(city,"city",body);
		String request = RequestPaser.initRequest(603L, body);
		RequestFilter filter = new RequestFilter();
		return filter.doRequest(request);
	}

	public ResultHead saveInfo_rh(String username,String mobile,String name,String birthday,int sex,
			int income,int family,int education,int job,int marriage,int child,String childbirthday,int city)throws Exception{
		String str = this.saveInfo(username, mobile, name, birthday, sex, income, family, education, job, marriage, child, childbirthday, city);
		return ResultPaser.parseResult(str);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSno() {
		return sno;
	}

	public void setSno(String sno) {
		this.sno = sno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSex() {
		return sex;
	}
	
	public String getSecStr() {
		// Before any getInfo_rh the field is 0 and this returns 女. Any nonzero value, not only 1,
		// returns 男.
		return sex == 0 ? "女" : "男";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getCity() {
		return city;
	}
	
	public String getCityStr() {
		// Translates the city code through Values.getCity. The code is 0 when getInfo_rh found no
		// usable "city" value.
		return Values.getCity(city);
	}

	public void setCity(int city) {
		this.city = city;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getIncome() {
		return income;
	}

	public void setIncome(int income) {
		this.income = income;
	}

	public int getFamily() {
		return family;
	}

	public void setFamily(int family) {
		this.family = family;
	}

	public int getEducation() {
		return education;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public int getJob() {
		return job;
	}

	public void setJob(int job) {
		this.job = job;
	}

	public int getMarry() {
		return marry;
	}

	public void setMarry(int marry) {
		this.marry = marry;
	}

	public int getChild() {
		return child;
	}

	public void setChild(int child) {
		this.child = child;
	}

	public String getChildbirthday() {
		return childbirthday;
	}

	public void setChildbirthday(String childbirthday) {
		this.childbirthday = childbirthday;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public Aircard[] getAirvips() {
		return airvips;
	}

	public void setAirvips(Aircard[] airvips) {
		this.airvips = airvips;
	}
}
