/*
 * Declares the single process action that a menu choice runs.
 */
package com.zentezo.nm.component.commonUtil.commonMenu.base;

public interface IfTarget {
	
	public void process();
}
