/*
 * Checked exception for annotation errors; both constructors only forward nothing or a message to
 * Exception.
 */
package com.zentezo.nm.component.miniServer.annotation.exception;

/**
 * 标注错误
 */
public class AnnotationException extends Exception{
 
	private static final long serialVersionUID = 2492923761541712979L;

	public AnnotationException(){
        super();
    }
    
    
    public AnnotationException(String message)
    {
        super(message);
    }
}
