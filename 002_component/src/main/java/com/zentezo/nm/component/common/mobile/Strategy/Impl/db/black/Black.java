/*
 * Immutable pair of a terminal number and its description.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black;

/**
 * 黑名单号码
 */
public class Black {
	private String terminal;
	private String desc;

	public Black(String terminal, String desc) {
		this.terminal = terminal;
		this.desc = desc;
	}

	public String getTerminal() {
		return terminal;
	}

	public String getDesc() {
		return desc;
	}
}
