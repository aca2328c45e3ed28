/*
 * POSTs an XML string to a URL with Apache HttpClient and returns the response body as text. The
 * instance's sessionid is sent as the Cookie header. It is then replaced by the server's first
 * Set-Cookie value, so a caller keeping a session must copy getSessionid() from one instance into
 * setSessionid() of the next. Network failures become ScvoException with a message for the user,
 * and an empty body yields the default string.
 */
package com.dallarel.lanbefen.http;

import com.dallarel.lanbefen.global.Global;
import com.dallarel.util.Debug;
import com.dallarel.util.ScvoException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LeoHttpClient extends HttpManager {

	// ==================== HttpRequest ("HttpClient") 的网络层接口 ====================
	
	private String t_url;
	/**
	 * HttpFactory builds this class only with a non-null value, which getResponse turns into the
	 * request entity.
	 */
	private String t_xml; 	// 要发送的xml数据(post方式传递的)
	private String t_default;
	
	public LeoHttpClient() {
		
	}
	
	public LeoHttpClient(String p_url, String p_xml, String p_default) {
		t_url = p_url;
		t_xml = p_xml;
		t_default = p_default;
	}
	 
	public String getResponse() throws Exception {
		
		String response = "";
		
		HttpParams httpParameters = new BasicHttpParams();
		// Connect and read timeouts in milliseconds, taken from Global.Config.
		HttpConnectionParams.setConnectionTimeout(httpParameters, Global.Config.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Global.Config.SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);  
		HttpPost httppost = new HttpPost(t_url);
		try {
			StringEntity se = new StringEntity(t_xml, "UTF-8");
			se.setContentType("text/xml");
			
			httppost.setHeader("Content-type", "text/xml; charset=UTF-8");
			httppost.setHeader("Connection", "Keep-Alive");
			// Sends whatever session string is held, which is "" on a fresh instance.
			httppost.setHeader("Cookie", this.getSessionid());
			httppost.setEntity(se);

			HttpResponse httpres = client.execute(httppost);
			HttpEntity httpen = httpres.getEntity();
			if (httpen != null){
				InputStream is = httpen.getContent();
				// Decodes with the platform default charset, since no charset is given to the
				// reader.
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				StringBuffer buffer = new StringBuffer();
	            String line = "";
	            while ((line = in.readLine()) != null){
	              // Each line gets "\r\n" appended, so the lines "a" and "b" come back as
	              // "a\r\nb\r\n" and any non-empty body ends with a line break.
	              buffer.append(line).append("\r\n");
	              
	             }
	            response = buffer.toString();
	            
	            // Only the first Set-Cookie header is kept. The stored session id is unchanged
	            // when the server sends none or the entity is null.
	            if (httpres.getFirstHeader("Set-Cookie") != null) {
	    		    String cookie = httpres.getFirstHeader("Set-Cookie").getValue();
	    		    Debug.print(Debug.SCOPE_NETWORK, "getHeader cookie received");
	    		    this.setSessionid(cookie);
	    		   } else
	    		    Debug.println(Debug.SCOPE_NETWORK, "unable to get session id");
				}
			
			if(response.length() == 0){				
				// With no entity or an empty body, returns t_default, or exceptionMsg when no
				// default was given; this class never sets exceptionMsg, so that is "".
				return t_default == null ? this.exceptionMsg : t_default;
			}
			else
				return response;
			
		} catch (NoHttpResponseException e) {
			e.printStackTrace();
			// NoHttpResponseException and SocketTimeoutException share the same timeout message;
			// the caught exception is kept in ScvoException.originalE.
			throw new ScvoException(e, "网络操作超时!");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			throw new ScvoException(e, "网络操作超时!");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			throw new ScvoException(e, "主机地址解析错误，请检查网络连接!");
		} catch (Exception e) {
			e.printStackTrace();
			// Anything else is rethrown unchanged, so callers must handle both ScvoException and
			// other exceptions.
			throw e;
		}
	}

}
