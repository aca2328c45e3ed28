/*
 * Holds one user's flight card record and sends the card's save and delete requests. Each request
 * method fills a map with ParaFilter, wraps it with RequestPaser.initRequest under a fixed code
 * (606 to save, 604 to delete), sends it through a new RequestFilter and returns the raw reply
 * string. Each _rh twin hands that string to ResultPaser.parseResult. Saving is static and takes
 * every value as an argument, while deleting reads the id field of the instance, so that field
 * must be set first.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ParaFilter;

import java.util.HashMap;
import java.util.Map;

//用户飞行卡信息
public class Aircard {

	/**
	 * The value deleteAircard sends under "id"; it is set by the six-argument constructor or by
	 * setId.
	 */
	private int id;
	private String airname;
	private String vip;
	private String firstname;
	private String lastname;
	private String type;
	private String typename;
	private int airid;
	
	
	public Aircard(){
		
	}
	
	/**
	 * Leaves type and airid at their defaults (null and 0); only the setters fill them.
	 */
	public Aircard(int id, String airname, String vip, String firstname,
			String lastname, String typename) {
		this.id = id;
		this.airname = airname;
		this.vip = vip;
		this.firstname = firstname;
		this.lastname = lastname;
		this.typename = typename;
	}

	//保存飞行卡
	public static String saveAircard(String username, int airid, String airname,
			String vip, String firstname, String lastname, int type, String typename) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putString(username, "username", body);
		// The airid argument goes in under the key "id", the same key that deleteAircard fills
		// from the id field.
		ParaFilter.putInt(airid, "id", body);
		ParaFilter.putString(airname, "airname", body);
		ParaFilter.putString(vip, "vip", body);
		ParaFilter.putString(firstname, "firstname", body);
		ParaFilter.putString(lastname, "lastname", body);
		ParaFilter.putInt(type, "type", body);
		ParaFilter.putString(typename, "typename", body);
		String request=RequestPaser.initRequest(606L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	/**
	 * Never throws: any exception from building, sending or parsing becomes a ResultHead built
	 * with two zero values and a fixed save-failure message, so callers must read the head to tell
	 * a failure apart.
	 */
	public static ResultHead saveAircard_rh(String username, int airid, String airname,
			String vip, String firstname, String lastname, int type, String typename){
		ResultHead rh;
		try {
			String ret = saveAircard(username, airid, airname, vip, firstname, lastname, type, typename);
			rh = ResultPaser.parseResult(ret);
		} catch (Exception e) {
			rh = new ResultHead(0L, 0L, "网络接口错误, 保存失败!");
		}

		return rh;
	}
	
	//删除飞行卡
	public String deleteAircard(String username) throws Exception{
		Map<String,Object> body=new HashMap<String,Object>();
		ParaFilter.putString(username, "username", body);
		ParaFilter.putInt(id, "id", body);
		String request=RequestPaser.initRequest(604L,body);
		RequestFilter filter=new RequestFilter();
		return filter.doRequest(request);
	}
	
	/**
	 * Unlike saveAircard_rh, this lets exceptions from the request or the parse reach the caller.
	 */
	public ResultHead deleteAircard_rh(String username) throws Exception{
		String ret = deleteAircard(username);
		return ResultPaser.parseResult(ret);
	}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAirname() {
		return airname;
	}

	public void setAirname(String airname) {
		this.airname = airname;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getAirid() {
		return airid;
	}

	public void setAirid(int airid) {
		this.airid = airid;
	}
}
