/*
 * Checks that RequestPaser.initRequest puts the service code under head and the fields under body,
 * and how the ResultPaser helpers read replies. parseResult gives the head. paserResultBody gives
 * a map only when body is an object, and paserResultBodyArray gives a list only when body is an
 * array; both give null when body is missing. Text that is not JSON, or JSON with no head, must
 * fail as ScvoException carrying a uiMessage.
 */
package com.dallarel.lanbefen.api;

import static org.junit.Assert.*;

import com.dallarel.util.ScvoException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ResultPaserTest {

	@Test
	public void requestCarriesCodeAndBodyAndReplyPartsParse() throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("username", "张三");
		// The request is parsed back with JSONUtil, which gives whole numbers as Long; hence 104L
		// and 7L in the assertions.
		Map<String, Object> request = (Map<String, Object>) com.googlecode.jsonplugin.JSONUtil.deserialize(RequestPaser.initRequest(104L, body));
		assertEquals(104L, ((Map) request.get("head")).get("code"));
		assertEquals("张三", ((Map) request.get("body")).get("username"));

		String ok = "{\"head\":{\"success\":1,\"code\":401,\"message\":\"好\"},\"body\":{\"number\":7}}";
		ResultHead head = ResultPaser.parseResult(ok);
		assertEquals(1L, head.getSuccess().longValue());
		assertEquals("好", head.getMessage());
		assertEquals(7L, ResultPaser.paserResultBody(ok).get("number"));
		assertNull(ResultPaser.paserResultBodyArray(ok));

		String list = "{\"head\":{\"success\":1,\"code\":402,\"message\":\"\"},\"body\":[{\"a\":1}]}";
		assertTrue(ResultPaser.isArrayListNOTNull(ResultPaser.paserResultBodyArray(list)));
		assertNull(ResultPaser.paserResultBody(list));

		String none = "{\"head\":{\"success\":0,\"code\":104,\"message\":\"密码错误\"}}";
		assertNull(ResultPaser.paserResultBody(none));
		assertNull(ResultPaser.paserResultBodyArray(none));
		assertFalse(ResultPaser.isArrayListNOTNull(new ArrayList<Object>()));
		assertFalse(ResultPaser.isArrayListNOTNull(null));
	}

	@Test
	public void unreadableRepliesFailAsScvoException() {
		// The second string is valid JSON but has no head, so it fails on structure rather than on
		// syntax.
		for (String bad : new String[] { "not json", "{\"body\":{}}" }) {
			try {
				ResultPaser.parseResult(bad);
				fail(bad);
			} catch (ScvoException e) {
				assertNotNull(e.uiMessage);
			}
		}
	}
}
