/*
 * Plugin contract that checks a single keyword string and answers with a boolean verdict.
 */
package com.zentezo.nm.component.cmppserver.plugins;

public interface KeyWordVerify {
	public boolean verify(String keyWord);

}
