/*
 * Checked exception for configuration errors; both constructors only forward nothing or a message
 * to Exception.
 */
package com.zentezo.nm.component.miniServer.config;

/**
 * 配置错误
 */
public class ConfigException extends Exception{
 
	private static final long serialVersionUID = 2492923761541712979L;

	public ConfigException(){
        super();
    }
    
    
    public ConfigException(String message)
    {
        super(message);
    }
}
