/*
 * Network helpers: a connectivity check through ConnectivityManager, an HTTP reachability probe,
 * and a download of the update package to a fixed file. None of them throws: failures become false
 * or an empty path and are logged through Debug.
 */
package com.dallarel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallarel.lanbefen.global.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetUtil {
	
	/**
	 * True only when an active network exists and is CONNECTED; a missing service or no active
	 * network gives false.
	 */
	public static boolean isConnect(Context context){
		
		boolean isConnect = false;
		
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(connectivity == null) return false;
		
		else{
			
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			
			if( info != null && info.getState() == NetworkInfo.State.CONNECTED)
				isConnect = true;
			
		}
		
		return isConnect;
		
	}
	
	/**
	 * True only for HTTP 200, so a redirect or a 404 also gives false. The one-second limit
	 * applies to connecting, and any exception, such as a malformed URL, gives false.
	 */
	public static boolean pingURL(String urlString){
		boolean success = false;
		try{
			URL url = new URL(urlString);
			HttpURLConnection urlc = (HttpURLConnection)url.openConnection();  
            urlc.setRequestProperty("User-Agent", "acmesoft Android");  
            urlc.setRequestProperty("Connection", "close");  
            urlc.setConnectTimeout(1000); // 超时设置  
            urlc.connect();
            if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) { // 正常返回  
            	// Logged under NO_SCOPE, which shows only when "" is in Debug.debugScopes.
            	Debug.println(Debug.NO_SCOPE, "ping " + urlString + " success!");
            	success = true;
            }else{
            	success = false;
            	Debug.println(Debug.NO_SCOPE, "ping URL getResponseCode =" + urlc.getResponseCode());
            }
		}catch(Exception e){
			Debug.println(Debug.SCOPE_ERROR, "ping URL error. check network.");
			e.printStackTrace();
			success = false;
		}
        return success;
	}
	
	/**
	 * Downloads urlin to /sdcard/tmp_th_update.apk, replacing any earlier copy, and returns that
	 * path. It returns "" on any failure, and UpdateApp checks for that before installing.
	 */
	public static String downloadUrl(String urlin){
		String tmpFilePath = "";
		try{
			Debug.println(Debug.SCOPE_UPDATE, "start download :" + urlin);
			URL url = new URL(urlin);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(Global.Config.UPDATEAPK_TIMEOUT);
			conn.connect();
			InputStream is = conn.getInputStream();
			if (is != null) {
				tmpFilePath = "/sdcard/tmp_th_update.apk";
				File tempFile = new File(tmpFilePath);
				tempFile.delete();
				tempFile = new File(tmpFilePath);
				FileOutputStream fos = new FileOutputStream(tempFile);
				
	            byte[] buffer = new byte[4096];
	            int len;
	            // Copies in 4 KB chunks until read reports the end of the stream.
	            while ((len = is.read(buffer)) > 0) {
	                fos.write(buffer, 0, len);
	            }
            
	            fos.flush();
	            fos.close();
	            is.close();
	            
	            while(!tempFile.canRead())
	            	Debug.println(Debug.SCOPE_UPDATE, "cannot read tempfile yet.");
	            Debug.println(Debug.SCOPE_UPDATE, " done. downloaded "+urlin+  " to " +tmpFilePath);
			}else{
				Debug.println(Debug.SCOPE_UPDATE, "stream is null");
				tmpFilePath = "";
			}
            
		} catch (Exception e) {
            e.printStackTrace();
            Debug.println(Debug.SCOPE_UPDATE, e.getMessage());
            tmpFilePath = "";
        }
		return tmpFilePath;
	}
}
