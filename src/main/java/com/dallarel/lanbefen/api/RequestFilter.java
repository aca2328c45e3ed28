/*
 * Every service call ends here. The JSON request is encrypted and sent with the stored session id,
 * the reply is decrypted and returned, and the network debug scope logs both. The static sessionid
 * is shared by all instances and threads. It is replaced by whatever id comes back after each
 * successful response, and cleanSession resets it.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.lanbefen.global.Global;
import com.dallarel.lanbefen.http.HttpFactory;
import com.dallarel.lanbefen.http.HttpManager;
import com.dallarel.util.Debug;
import com.dallarel.util.ScvoException;
import com.lanbefen.util.Decrypt;
import com.lanbefen.util.Encrypt;

/**
 * 所有接口请求的出口：加密、带上会话 cookie 发送到 Global.URL.TH_PATH，再解密返回。
 */
public class RequestFilter {

	// 服务器登录时下发的会话 cookie，之后的每次请求都带上
	private static String sessionid = "";

	public static void cleanSession() {
		sessionid = "";
	}

	public String doRequest(String request) throws ScvoException {
		Debug.println(Debug.SCOPE_NETWORK, "request: " + request);
		HttpManager hm = HttpFactory.creator(Global.URL.TH_PATH, Encrypt.doEncrypt(request), null);
		hm.setSessionid(sessionid);
		String response;
		try {
			response = hm.getResponse();
		} catch (ScvoException e) {
			throw e;
		} catch (Exception e) {
			throw new ScvoException(e, "网络连接错误，请检查网络!");
		}
		// This is read only after a response arrives, so a failed call leaves the old session id
		// in place.
		sessionid = hm.getSessionid();
		String result = Decrypt.doDecrypt(response);
		Debug.println(Debug.SCOPE_NETWORK, "result: " + result);
		return result;
	}
}
