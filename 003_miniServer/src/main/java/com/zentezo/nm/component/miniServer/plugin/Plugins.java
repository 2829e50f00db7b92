/*
 * Holds the session cacher, created with its default implementation, and forwards start and
 * release to it so it starts and stops with the server.
 */
package com.zentezo.nm.component.miniServer.plugin;

import com.zentezo.nm.component.miniServer.plugin.defaultImpl.CommonSessionCacher;

/**
 * 服务器使用的插件，随服务器启动和关闭
 */
public class Plugins implements Iplugin {

	private SessionCacher sessionCacher = new CommonSessionCacher();

	public SessionCacher getSessionCacher() {
		return sessionCacher;
	}

	@Override
	public void start() {
		sessionCacher.start();
	}

	@Override
	public void release() {
		sessionCacher.release();
	}
}
