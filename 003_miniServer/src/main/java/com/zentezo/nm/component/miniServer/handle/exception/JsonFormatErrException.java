/*
 * Checked Exception subclass signalling JSON parse problems; both constructors forward either
 * nothing or a message to Exception.
 */
package com.zentezo.nm.component.miniServer.handle.exception;

/**
 * json解析有问题
 */
public class JsonFormatErrException extends Exception{
	
    private static final long serialVersionUID = 2492923761542712979L;

    public JsonFormatErrException(){
        super();
    }
    
    
    public JsonFormatErrException(String message)
    {
        super(message);
    }
}
