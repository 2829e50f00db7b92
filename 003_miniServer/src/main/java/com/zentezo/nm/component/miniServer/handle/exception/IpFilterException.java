/*
 * Checked Exception subclass for IP filter failures; both constructors forward either nothing or a
 * message to Exception.
 */
package com.zentezo.nm.component.miniServer.handle.exception;

/**
 * 转发IpFilter过滤PathPatten层抛出的异常
 */
public class IpFilterException extends Exception{
	
    private static final long serialVersionUID = 2492923761542712979L;

    public IpFilterException(){
        super();
    }
    
    
    public IpFilterException(String message)
    {
        super(message);
    }
}
