/*
 * Text clean-up helpers for server strings: stripping backslash escapes and wrapping text in a
 * body tag.
 */
package com.dallarel.util;

public class StringProcess {

/*方法说明：去除字符串中的反斜线，如果反斜线前是\或n，则连换行符也去除
 *把多个\转成一个\是因为，历史数据中可能有多个\被当作一个\，例如，地点名是2\\3和2\3时，通过list返回是2n3
 * 传入json字符串，返回处理好的以便测试
*/
	public static String clearReverseDash(String strin){
		// Order matters: backslash-r and backslash-n pairs are removed first, then any other
		// backslash is dropped and the next character kept. So 2\\3 becomes 2\3.
		return strin.replaceAll("\\\\r", "").replaceAll("\\\\n", "").replaceAll("\\\\(.)", "$1");
	}
	
	public static String addHtmlBody(String strin){
		String bodyHead = "<body>";
		String bodyTail = "</body>";
		// Wraps only when "<body>" appears nowhere in the text.
		if(strin.contains(bodyHead))
			return strin;
		else
			return bodyHead+strin+bodyTail;
	}
}
