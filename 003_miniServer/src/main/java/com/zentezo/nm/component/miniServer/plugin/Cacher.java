package com.zentezo.nm.component.miniServer.plugin;

/**
 * Every cache is also a plugin, so implementations carry the start and release lifecycle.
 */
public interface Cacher<T>  extends Iplugin {

	/**
	 * 把T类型的对象m放进缓存
	 * 
	 * @param key
	 * @param m
	 * @param second
	 * @return
	 */
	public boolean put(String key, T m, int second);

	/**
	 * 获取T类型的对象
	 * 
	 * @param key
	 * @return
	 */
	public T get(String key);
}
