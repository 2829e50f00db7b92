/*
 * Declares a menu entry's input key, title and the target to run.
 */
package com.zentezo.nm.component.commonUtil.commonMenu.base;

public interface IfTitle {
	
	public String getInput();
	
	public String getTitle();
	
	public IfTarget getTarget();

}
