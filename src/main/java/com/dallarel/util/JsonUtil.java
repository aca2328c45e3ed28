/*
 * Thin wrappers over JSONUtil that swallow every exception and return null on failure, so a null
 * result can also mean the call failed.
 */
package com.dallarel.util;

import com.googlecode.jsonplugin.JSONUtil;

public abstract class JsonUtil {
	public static Object deserialize(String json) {
		Object o = null;
		try {
			o = JSONUtil.deserialize(json);
		} catch (Exception e) {
		}
		return o;
	}

	public static String serialize(Object obj) {
		String s = null;
		try {
			s = JSONUtil.serialize(obj);
		} catch (Exception e) {
		}
		return s;
	}
}
