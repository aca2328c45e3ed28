/*
 * Chooses the transport from the body: a null p_xml gives a LeoHttpURL fetch, anything else a
 * LeoHttpClient XML POST.
 */
package com.dallarel.lanbefen.http;

public class HttpFactory {

	public static HttpManager creator(String p_url, String p_xml, String p_default) {
		
		HttpManager hm = null;
		if(p_xml == null)
			hm = new LeoHttpURL(p_url, p_default);
		else
			hm = new LeoHttpClient(p_url, p_xml, p_default);
		
		return hm;
	}
	
}
