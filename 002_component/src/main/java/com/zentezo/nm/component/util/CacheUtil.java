/*
 * In-memory key-value cache with an expiry time per entry. Expired entries are removed lazily,
 * when get finds them.
 */
package com.zentezo.nm.component.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存，过期后取到null；过期秒数小于0表示不失效
 */
public class CacheUtil {

	private static class Entry {
		Object value;
		long expireTime;
	}

	private ConcurrentHashMap<String, Entry> cache = new ConcurrentHashMap<String, Entry>();

	public boolean put(String key, Object value, int expireSec) {
		Entry entry = new Entry();
		entry.value = value;
		// For example, expireSec 30 at time t gives an expiry of t+30000 ms. The 1000L keeps the
		// multiplication in long.
		entry.expireTime = expireSec < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + expireSec * 1000L;
		cache.put(key, entry);
		return true;
	}

	public Object get(String key) {
		Entry entry = cache.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expireTime < System.currentTimeMillis()) {
			// The two-argument remove drops only this entry, so a newer value put in the meantime
			// survives.
			cache.remove(key, entry);
			return null;
		}
		return entry.value;
	}
}
