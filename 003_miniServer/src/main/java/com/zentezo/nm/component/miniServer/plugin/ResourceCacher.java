package com.zentezo.nm.component.miniServer.plugin;

/**
 * Byte-array cache; behaviour when second is exactly 0 is left to implementations.
 */
public interface ResourceCacher extends Cacher<byte[]> {

	/**
	 * @param key
	 *            key
	 * @param value
	 *            value
	 * @param second
	 *            second,表示过期时间的秒数，如果小于0,表示不失效
	 * @return
	 */
	public boolean put(String key, byte[] value, int second);

	/**
	 * 返回缓存中保存的byte[]
	 * 
	 * @param key
	 * @return
	 */
	public byte[] get(String key);
}
