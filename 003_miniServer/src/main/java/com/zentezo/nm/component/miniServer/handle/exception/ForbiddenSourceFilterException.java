/*
 * Checked Exception subclass for forbidden-source filter failures; both constructors forward
 * either nothing or a message to Exception.
 */
package com.zentezo.nm.component.miniServer.handle.exception;

/**
 * 转发ForbiddenSourceFilter过滤PathPatten层抛出的异常
 */
public class ForbiddenSourceFilterException extends Exception{
	
    private static final long serialVersionUID = 2492923761542712979L;

    public ForbiddenSourceFilterException(){
        super();
    }
    
    
    public ForbiddenSourceFilterException(String message)
    {
        super(message);
    }
}
