/*
 * Specialises Cacher for session maps of String to Object, stored and fetched by a string key.
 */
package com.zentezo.nm.component.miniServer.plugin;

import java.util.Map;

public interface SessionCacher extends Cacher<Map<String, Object>> {

	@Override
	public boolean put(String key, Map<String, Object> v, int second);

	@Override
	public Map<String, Object> get(String key);
}
