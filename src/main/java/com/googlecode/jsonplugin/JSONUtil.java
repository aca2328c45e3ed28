/*
 * Passes straight through to json-simple: deserialize throws on malformed text, and serialize
 * writes maps, lists and primitives as JSON text.
 */
package com.googlecode.jsonplugin;

import org.json.simple.JSONValue;

/**
 * JSON 与 Java 对象互转，交给 json-simple：对象为 Map，数组为 ArrayList，整数为 Long。
 */
public class JSONUtil {
	public static Object deserialize(String json) throws Exception {
		return JSONValue.parseWithException(json);
	}

	public static String serialize(Object obj) throws Exception {
		return JSONValue.toJSONString(obj);
	}
}
