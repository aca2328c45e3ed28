/*
 * Base for the transports: subclasses override getResponse, and the session cookie is carried from
 * one request to the next through sessionid.
 */
package com.dallarel.lanbefen.http;

public class HttpManager {

	protected String exceptionMsg = "";
	
	protected String sessionid = "";
	
	public String getResponse() throws Exception{
		return null;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

}
