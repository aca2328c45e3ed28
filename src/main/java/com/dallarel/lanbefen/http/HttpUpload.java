/*
 * File upload path that is separate from RequestFilter. Each call builds a fresh HttpClient with
 * the connect and socket timeouts from Global.Config and posts one file. The reply body comes back
 * as UTF-8 text. Every exception, such as a missing file, a timeout or a refused connection, ends
 * in a printed stack trace and a null return.
 */
package com.dallarel.lanbefen.http;

import com.dallarel.lanbefen.global.Global;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpUpload {

	/**
	 * 上传文件: POST 到 Global.URL.uploadFileURL + "?filename=" + 文件名(UTF-8 URL编码),
	 * body 是文件的原始字节 (Content-Type: application/octet-stream), 不加密, 不带cookie.
	 * 返回服务器回复的文本 (UTF-8), 失败返回 null.
	 */
	public static String uploadFile(String path) {
		String response = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Global.Config.CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, Global.Config.SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			File file = new File(path);
			// URL-encoding keeps spaces and non-ASCII names valid in the query; "a b.txt" becomes
			// "a+b.txt".
			HttpPost httppost = new HttpPost(Global.URL.uploadFileURL + "?filename="
					+ URLEncoder.encode(file.getName(), "UTF-8"));
			httppost.setEntity(new FileEntity(file, ContentType.APPLICATION_OCTET_STREAM));

			HttpResponse httpres = client.execute(httppost);
			// The status code is not checked, so an error reply's body is returned like a normal
			// answer and not as null.
			response = EntityUtils.toString(httpres.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}
}
