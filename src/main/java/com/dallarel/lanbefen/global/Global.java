/*
 * Central constants for the app: SharedPreferences key names, server endpoints, network timeouts
 * and the current login state. Every endpoint is built from the system property lanbefen.server
 * when Global.URL is first loaded. That property must therefore be set before any of these
 * constants is read; otherwise the built-in default host is used. The HTTP classes read Config for
 * their timeouts, and ErrorReport reads User.username for its diagnostics.
 */
package com.dallarel.lanbefen.global;

public class Global {

	
	/**
	 * 所有的跟存放在SharedPreferences里面的key名称
	 * 都放在这里。
	 * 如果添加新的，记住加前缀key_，表示这个内容是SharedPreferences的key名之一
	 *
	 */
	public static class SharedPrefer {
		public static final String db_name = "lanbefen";
		
		public static final String key_isfromViewHome = "fromViewHome";

		public static final String key_firstLaunch = "key_firstLaunch";
		public static final String key_lastUpdateInquire = "lastUpdateLong";
		public static final String key_loginName = "key_loginname";
		public static final String key_loginPswd = "key_loginPswd";
		public static final String key_saveLoginPswd = "key_saveLoginPswd";
	}
	
	public static class URL {
		public static final String TH_PATH = System.getProperty("lanbefen.server", "http://rs.survey.example") + "/survey_mobile_interface_1.th";
		public static final String uploadFileURL = System.getProperty("lanbefen.server", "http://rs.survey.example") + "/rs_mobile_upload.th";
		public static final String apkUpdate_prefix = System.getProperty("lanbefen.server", "http://rs.survey.example");
		
		final public static String IMAGE_PATH = System.getProperty("lanbefen.server", "http://www.survey.example") + "/images/award/";
		
		/**
		 * Prefixes the name with "/" and appends ".gif" under IMAGE_PATH, so "gold" becomes
		 * IMAGE_PATH + "/gold.gif".
		 */
		public static String getImageUrl(String sufix) {
			return IMAGE_PATH + "/" + sufix + ".gif";
		}
		
		public static final String pingURL = System.getProperty("lanbefen.server", "http://rs.survey.example").replaceFirst("^\\w+://", "");
		
		/**
		 * Can be overridden with the lanbefen.rsaPublicKey system property; the built-in string is
		 * used otherwise.
		 */
		public static final String RSAPublicKey = System.getProperty("lanbefen.rsaPublicKey", "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCLL1Vmrs1qoij2q7G9tIXaRvfp9QgnHZpUx7T1s+LgyN3nlek59hHr/fZb7Wxm7fXrK0RW8+DFhgPdyGdL31QWxKnZg6GD+eqBjTUqIY1WdTKU6QAFJj7AXUfL4dVX/13R5Ef55u8VXJqTXzSHEmcghlEcUx1I0IlWf6UKkn4xXQIDAQAB");
	}
	
	public static class Config {
		/**
		 * Values are milliseconds. CONNECT and SOCKET set LeoHttpClient's connect and read
		 * timeouts; UPDATEAPK sets NetUtil.downloadUrl's connect timeout.
		 */
		public static final int CONNECT_TIMEOUT = 15000;
		public static final int SOCKET_TIMEOUT = 20000;
		public static final int UPDATEAPK_TIMEOUT = 20000;
	}
	
	// 是否登录，以及对应的用户名和密码
	public static class User {
		public static boolean is_login;

		public static String username;
		public static String pswd;
	}

	/*------------------------------- test -------------------------------*/
	public static final String test_user = "10000000000";
	public static final String test_pswd = "<test-password>"; 
	/*------------------------------- test end -------------------------------*/
}
