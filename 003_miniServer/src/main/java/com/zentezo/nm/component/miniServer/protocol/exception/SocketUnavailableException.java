/*
 * Checked exception that initSocket throws when the socket is closed, unconnected, or shut down in
 * either direction.
 */
package com.zentezo.nm.component.miniServer.protocol.exception;

public class SocketUnavailableException extends Exception{
	private static final long serialVersionUID = 2492127761542712979L;

	public SocketUnavailableException(){
		
	}
	
	public SocketUnavailableException(String message) {
		super(message);
	}
}
