/*
 * Immutable pair of a terminal number and its type code. The type is a boxed Integer, so it can be
 * null.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.switchs;

/**
 * 携号转网：号码及其所属运营商，type 0移动 1电信 2联通
 */
public class Swithchs {
	private String terminal;
	private Integer type;

	public Swithchs(String terminal, Integer type) {
		this.terminal = terminal;
		this.type = type;
	}

	public String getTerminal() {
		return terminal;
	}

	public Integer getType() {
		return type;
	}
}
