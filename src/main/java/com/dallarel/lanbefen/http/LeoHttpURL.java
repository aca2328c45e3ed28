/*
 * Fetches a URL with HttpURLConnection and returns the body as one string. It never throws; on
 * failure it returns a fallback string instead.
 */
package com.dallarel.lanbefen.http;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LeoHttpURL extends HttpManager {

	public LeoHttpURL() {
	}
	
	private String t_url = "";
	private String t_default = "";
	
	//=========================================================
	// 一个较网络通用的local获取接口, 在浏览器上都能访问
	public LeoHttpURL(String p_url, String p_default) {
		t_url = p_url;
		t_default = p_default;
	}

	public String getResponse() {
		StringBuffer buffer = null;
		try {
			URL urlObj = new URL(t_url);
			HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
            buffer = new StringBuffer();
            String line = "";
            // Lines are joined with no separator, so "a" and "b" come back as "ab".
            while ((line = in.readLine()) != null){
              buffer.append(line);
             }
            conn.disconnect();
		}catch(Exception e){
			e.printStackTrace();
			exceptionMsg = e.toString();
		}
		// buffer stays null only when the failure came before reading began; the result is then
		// t_default, or e.toString() when no default was given. A failure mid-read returns the
		// text read so far.
		return buffer == null ? t_default == null ? exceptionMsg : t_default : buffer.toString();
	}

}
