/*
 * Plugin contract that checks a single terminal id string and answers with a boolean verdict.
 */
package com.zentezo.nm.component.cmppserver.plugins;

public interface TerminalIdVerify {
	public boolean verify(String terminalId);

}
