/*
 * Describes one menu entry as an input key, a title and a target. On construction it appends
 * itself to its owner menu's item list, so that menu can display and select it.
 */
package com.zentezo.nm.component.commonUtil.commonMenu;

import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTarget;
import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTitle;

public class MenuItem implements IfTitle {
	
	private Menu owenerMenu;
	private IfTarget target;
	private String title;
	private String input;

	public MenuItem(Menu owenerMenu,IfTarget target,String input,String title){
		if (owenerMenu != null) {
			this.owenerMenu = owenerMenu;
			this.owenerMenu.getItems().add(this);
		}
		// A null target stays null, and Menu prints "target is null!" when that item is chosen.
		if (target != null) {
			this.target = target;
		}
		this.title = title;
		this.input = input;
	}

	@Override
	public String getInput() {
		return input;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public IfTarget getTarget() {
		return target;
	}

}
