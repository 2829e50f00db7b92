/*
 * Runs a console menu that prints each item's input key and title, reads one line from standard
 * input and runs the chosen item's target. A menu with a parent offers 9 to go back, while the
 * root menu offers 0 to exit.
 */
package com.zentezo.nm.component.commonUtil.commonMenu;

import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTarget;
import com.zentezo.nm.component.commonUtil.commonMenu.base.IfTitle;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class Menu implements IfTarget{
	
	private static Logger logger = Logger.getLogger(Menu.class);
	
	/**
	 * Items display in insertion order, and getItems hands out this live list so MenuItem can
	 * append to it.
	 */
	private ArrayList<IfTitle> items = new ArrayList<IfTitle>();

	private Menu parentMenu;
	
	public ArrayList<IfTitle> getItems() {
		return items;
	}

	public Menu(Menu parentMenu) {
		this.parentMenu = parentMenu;
	}
	
	@Override
	public void process(){
		for (IfTitle item : items) {
			System.out.println(item.getInput() + " : " + item.getTitle());
		}
		if (parentMenu != null) {
			System.out.println("9"+" : back");
		}
		if (parentMenu == null) {
			System.out.println("0" + " : exit");
		}
		System.out.print("select menu:");
		String input = userInput();
		// End of input or a read error gives null and ends the menu. "0" ends only the root menu;
		// in a submenu "0" is looked up as an ordinary item.
		if(input == null || (parentMenu == null && input.trim().equals("0"))){
			return ;
		}
		// Going back and retrying after bad input or a null target all work by calling process
		// again rather than returning.
		if(parentMenu != null && input.trim().equals("9")){
			parentMenu.process();
		}else if (getSelectItem(input) != null) {
			IfTarget target = getSelectItem(input).getTarget();
			if(target != null){
				target.process();
			}else {
				System.out.println("target is null!");
				this.process();
			}
			
		}else {
			System.out.println("input error!");
			this.process();
		}
	}
	
	private IfTitle getSelectItem(String input){
		for (IfTitle item : items) {
			if (input != null 
					&& input.trim().equals(item.getInput())) {
				return item;
			}
		}
		return null;
	}
	
	private String userInput(){
		
		byte[] buffer = new byte[1024];
		int count;
		try {
			count = System.in.read(buffer);
			if (count == -1) {
				return null;
			}
		} catch (IOException e) {
			logger.error(e);
			return null;
		}
		// 去掉末尾的换行(CRLF或LF)
		int len = count;
		while(len > 0 && (buffer[len-1] == '\n' || buffer[len-1] == '\r')){
			len--;
		}
		// Each byte is cast to one char, so only single-byte text matches as typed. For example,
		// "2\r\n" reads a count of 3, is trimmed to len 1 and gives "2".
		char[] ch = new char[len];
		for(int i = 0 ; i < len ; i ++){
			ch[i] = (char) buffer[i];
		}
		String input = new String(ch);
		System.out.println();
		return input;
	}

}
