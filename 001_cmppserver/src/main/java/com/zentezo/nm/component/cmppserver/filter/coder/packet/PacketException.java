/*
 * Checked exception from pack and unpack; the decoder rethrows it as a ProtocolDecoderException.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

/**
 * 报文打包或解包失败
 */
public class PacketException extends Exception {

	private static final long serialVersionUID = 1L;

	public PacketException(String message) {
		super(message);
	}

	public PacketException(String message, Throwable cause) {
		super(message, cause);
	}
}
