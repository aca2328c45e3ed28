/*
 * Immutable head of one reply, built by ResultPaser.parseResult. Each field is null when the
 * server leaves its key out, so unboxing getSuccess(), as in getSuccess() == 1, throws
 * NullPointerException in that case.
 */
package com.dallarel.lanbefen.api;

/**
 * 服务器返回的 head：success 为 1 表示成功，code 为服务号，message 为给用户看的信息。
 */
public class ResultHead {

	private Long success;
	private Long code;
	private String message;

	public ResultHead(Long success, Long code, String message) {
		this.success = success;
		this.code = code;
		this.message = message;
	}

	public Long getSuccess() {
		return success;
	}

	public Long getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
