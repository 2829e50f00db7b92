/*
 * Checked Exception subclass for not-found failures; both constructors forward either nothing or a
 * message to Exception.
 */
package com.zentezo.nm.component.miniServer.handle.exception;

/**
 * 转发NotFind层抛出的异常
 */
public class NotFountException extends Exception{
	
    private static final long serialVersionUID = 2492923761542712979L;

    public NotFountException(){
        super();
    }
    
    public NotFountException(String message) 
    {
        super(message);
    }
}
