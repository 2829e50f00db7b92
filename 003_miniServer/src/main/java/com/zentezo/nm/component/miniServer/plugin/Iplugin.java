/*
 * Lifecycle pair that Cacher and every subtype shown here inherit.
 */
package com.zentezo.nm.component.miniServer.plugin;

public interface Iplugin {

	/**
	 * 插件的启动初始化方法
	 */
	public void start();
	
	/**
	 * 插件关闭的方法
	 */
	public void release();
}
