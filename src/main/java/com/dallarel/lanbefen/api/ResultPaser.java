/*
 * Each public call deserializes the whole string again, so an _rh method that reads both body and
 * head parses the same reply twice. Unparsable text and a missing head become ScvoException. A
 * body of the wrong shape becomes null.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.ScvoException;
import com.googlecode.jsonplugin.JSONUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 解析服务器的返回：{"head":{"success":1,"code":服务号,"message":"..."},"body":对象或数组}
 * 数字为 Long，数组为 ArrayList，对象为 Map。
 */
public class ResultPaser {

	private static Map<String,Object> parse(String str) throws ScvoException {
		try {
			return (Map<String,Object>) JSONUtil.deserialize(str);
		} catch (Exception e) {
			throw new ScvoException(e, "服务器数据错误!", true);
		}
	}

	public static ResultHead parseResult(String str) throws ScvoException {
		Map<String,Object> head = (Map<String,Object>) parse(str).get("head");
		if (head == null)
			throw new ScvoException(null, "服务器数据错误!", true);
		return new ResultHead((Long) head.get("success"), (Long) head.get("code"), (String) head.get("message"));
	}

	public static Map<String,Object> paserResultBody(String str) throws ScvoException {
		Object body = parse(str).get("body");
		// An array body gives null here, and an object body gives null from paserResultBodyArray,
		// so each caller must pick the method that matches its service.
		return body instanceof Map ? (Map<String,Object>) body : null;
	}

	public static ArrayList<Object> paserResultBodyArray(String str) throws ScvoException {
		Object body = parse(str).get("body");
		return body instanceof ArrayList ? (ArrayList<Object>) body : null;
	}

	public static boolean isArrayListNOTNull(ArrayList<?> list) {
		// An empty list counts as missing: [] gives false, the same as null.
		return list != null && list.size() > 0;
	}
}
