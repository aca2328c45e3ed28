/*
 * Service classes pass a service code and a body map, and the resulting JSON string goes to
 * RequestFilter.doRequest. Key order in the output follows HashMap iteration and is not fixed.
 */
package com.dallarel.lanbefen.api;

import com.dallarel.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组装请求：{"head":{"code":服务号},"body":{...}}
 */
public class RequestPaser {

	public static String initRequest(long code, Map body) {
		Map<String,Object> head = new HashMap<String,Object>();
		head.put("code", code);
		Map<String,Object> request = new HashMap<String,Object>();
		request.put("head", head);
		request.put("body", body);
		return JsonUtil.serialize(request);
	}
}
