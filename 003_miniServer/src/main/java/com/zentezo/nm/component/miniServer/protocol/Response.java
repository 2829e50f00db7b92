/*
 * Mutable HTTP reply that starts as 200 OK with no body. Handlers and filters fill in status,
 * type, body, cache expiry and location, and the reader of this object turns them into the reply.
 */
package com.zentezo.nm.component.miniServer.protocol;

/**
 * HTTP响应
 */
public class Response {
	private int httpRespStatus = 200;
	private String httpRespInfo = "OK";
	private String contentDisposition;
	private String contentType;
	/**
	 * 缓存到期的时间(毫秒)，0表示不缓存
	 */
	private long ifcacherExpireTime;
	private String location;
	private byte[] contentBytes;

	public int getHttpRespStatus() {
		return httpRespStatus;
	}

	public void setHttpRespStatus(int httpRespStatus) {
		this.httpRespStatus = httpRespStatus;
	}

	public String getHttpRespInfo() {
		return httpRespInfo;
	}

	public void setHttpRespInfo(String httpRespInfo) {
		this.httpRespInfo = httpRespInfo;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	/**
	 * 有内容而未设类型时为application/octet-stream
	 */
	public String getContentType() {
		// Example: bytes set with no type report application/octet-stream, while no bytes and no
		// type report null.
		if (contentType == null && contentBytes != null) {
			return "application/octet-stream";
		}
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getIfcacherExpireTime() {
		return ifcacherExpireTime;
	}

	public void setIfcacherExpireTime(long ifcacherExpireTime) {
		this.ifcacherExpireTime = ifcacherExpireTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public byte[] getContentBytes() {
		return contentBytes;
	}

	public void setContentBytes(byte[] contentBytes) {
		this.contentBytes = contentBytes;
	}
}
