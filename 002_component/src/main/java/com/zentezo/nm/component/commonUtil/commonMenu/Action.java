/*
 * Wraps a Menu as a target: process just runs that menu's process, which redisplays it.
 */
package com.zentezo.nm.component.commonUtil.commonMenu;

import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTarget;

public class Action implements IfTarget {
	
	private Menu parentMenu;
	
	public Action(Menu parentMenu){
		this.parentMenu = parentMenu;
	}

	@Override
	public void process() {
		parentMenu.process();
	}

}
