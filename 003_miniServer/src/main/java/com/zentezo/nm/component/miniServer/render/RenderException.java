/*
 * Checked exception a Render throws when rendering fails; its message is optional.
 */
package com.zentezo.nm.component.miniServer.render;

public class RenderException extends Exception{
	private static final long serialVersionUID = 2422923761542712979L;
	
	public RenderException(){
		
	}
	
	public RenderException(String message) {
		super(message);
	}
}
