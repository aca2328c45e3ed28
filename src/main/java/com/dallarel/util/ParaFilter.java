/*
 * Writes a request parameter only when it carries a value. null or "" strings and the int -1 mean
 * "any" and are left out.
 */
package com.dallarel.util;

import java.util.Map;

/**
 * 服务器的联网api统一是用左定义的 类几个函数要处理一下，null不能直接传给服务器。
 * 服务器specify null for Integer type or String type to the empty string.
 * 因为any的Integer=-1, any的String=“”
 *
 */
public class ParaFilter {
	
	
	
	public static boolean isStringNull(String src){
		return (src == null || src.equals(""));
	}
	
	public static boolean isIntNull(int src){
		return src == -1;
	}
	
	public static Map<String, Object> putString(String src, String key, Map<String, Object> map){
		if(isStringNull(src))
			;//nothing
		else
			map.put(key, src);
		return map;
		
	}
	
	public static Map<String, Object> putInt(int src, String key, Map<String, Object> map){
		if(isIntNull(src))
			;//nothing
		else
			map.put(key, (long)src);
		// putInt(5, "id", m) stores 5L, while putInt(-1, "id", m) leaves m unchanged. The same map
		// is returned so that calls can be chained.
		return map;
	}
	
	//取服务器返回值时使用，可判空
	public static Integer getInt(Object src){
		return (Integer) ((src == null) ? null : src);
	}
	
	public static String getString(Object src){
		return (String) ((src == null) ? null : src);
	}
	
	
}
