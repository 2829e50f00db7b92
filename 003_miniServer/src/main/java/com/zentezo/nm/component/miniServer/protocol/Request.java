/*
 * Holds one parsed HTTP request: path and extension, headers, query and form parameters, the raw
 * body decoded with the given charset, and a session map found through the JSESSIONID cookie.
 * Headers must be filled before setPostdate and setSession, because the form check reads
 * Content-Type and the session lookup reads Cookie.
 */
package com.zentezo.nm.component.miniServer.protocol;

import com.zentezo.nm.component.miniServer.plugin.SessionCacher;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * HTTP请求
 */
public class Request {
	private String encode;
	private String path;
	private Map<String, String> params = new HashMap<String, String>();
	private boolean get;
	private int contentLength;
	// 头部的值去掉前后空白，头部名不分大小写
	private Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER) {
		private static final long serialVersionUID = 1L;

		@Override
		public String put(String key, String value) {
			return super.put(key.trim(), value == null ? null : value.trim());
		}
	};
	private String extName;
	private byte[] postdate;
	private String jsessionid;
	private Map<String, Object> session;

	public Request(String encode) {
		this.encode = encode;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 解析 a=b&amp;c=d 形式的参数
	 */
	public void setParams(String query) throws UnsupportedEncodingException {
		// Pairs without '=', or with an empty name (index 0), are skipped. A later duplicate name
		// replaces the earlier value, and "b=" gives b an empty value. URLDecoder throws
		// IllegalArgumentException on a malformed % escape.
		for (String kv : query.split("&")) {
			int index = kv.indexOf('=');
			if (index > 0) {
				params.put(URLDecoder.decode(kv.substring(0, index), encode), URLDecoder.decode(kv.substring(index + 1), encode));
			}
		}
	}

	public boolean isGet() {
		return get;
	}

	public void setGet(boolean get) {
		this.get = get;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getExtName() {
		return extName;
	}

	/**
	 * 由路径得出扩展名
	 */
	public void setExtName() {
		// Call this after setPath. It takes the text after the last dot, so "/index.html" gives
		// "html"; no dot or a null path gives "".
		int index = path == null ? -1 : path.lastIndexOf('.');
		extName = index == -1 ? "" : path.substring(index + 1);
	}

	/**
	 * 请求体的文本
	 */
	public String getPostdate() throws UnsupportedEncodingException {
		return postdate == null ? "" : new String(postdate, encode);
	}

	/**
	 * 请求体，表单提交时其参数加入参数表
	 */
	public void setPostdate(byte[] postdate) throws UnsupportedEncodingException {
		this.postdate = postdate;
		String contentType = headers.get("Content-Type");
		// Only non-GET requests with a form Content-Type add body parameters. startsWith lets a
		// trailing "; charset=..." through.
		if (!get && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			setParams(getPostdate());
		}
	}

	public String getJsessionid() {
		return jsessionid;
	}

	public Map<String, Object> getSession() {
		return session;
	}

	/**
	 * 按Cookie中的JSESSIONID取得session，没有时新建
	 */
	public void setSession(SessionCacher sessionCacher) {
		String cookie = headers.get("Cookie");
		if (cookie != null) {
			// Each cookie pair is trimmed. If JSESSIONID appears more than once, the last lookup
			// decides both jsessionid and session.
			for (String kv : cookie.split(";")) {
				if (kv.trim().startsWith("JSESSIONID=")) {
					jsessionid = kv.trim().substring("JSESSIONID=".length());
					session = sessionCacher.get(jsessionid);
				}
			}
		}
		// An absent or unknown id gets a new 32-hex-digit id and an empty map. This method does
		// not put the new map into sessionCacher.
		if (session == null) {
			jsessionid = UUID.randomUUID().toString().replace("-", "");
			session = new HashMap<String, Object>();
		}
	}
}
