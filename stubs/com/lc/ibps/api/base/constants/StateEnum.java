// Stand-in for the platform library's StateEnum (no registry serves it): the result states the providers use.
package com.lc.ibps.api.base.constants;

public enum StateEnum {
	ERROR_ATTACHMENT(6010000, "附件操作失败");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() { return code; }
	public String getText() { return text; }
}
