/*
 * Checked exception that carries the caught exception in originalE and a short UI message in
 * uiMessage. report_lanbefen stays false unless the three-argument constructor sets it.
 */
package com.dallarel.util;

public class ScvoException extends Exception {

	private static final long serialVersionUID = 123123;
	
	public Exception originalE;			// 原始的 捕捉到的exception，方便进一步处理
	public String uiMessage; 			// UI 界面反馈给用户的简要信息
	public boolean report_lanbefen;		// 是否发送错误报告给后台，只有后台的问题才发给天灰。其他的发给用库者
	
	public ScvoException(Exception e, String uiMsg) {
		originalE = e;
		uiMessage = uiMsg;
		report_lanbefen = false;
	}

	public ScvoException(Exception e, String uiMsg, boolean report_lanbefen) {
		originalE = e;
		uiMessage = uiMsg;
		this.report_lanbefen = report_lanbefen;
	}

}
