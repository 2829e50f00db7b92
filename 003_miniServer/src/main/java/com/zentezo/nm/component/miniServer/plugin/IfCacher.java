/*
 * Specialises Cacher for Response values; implementations also get start and release from Iplugin.
 */
package com.zentezo.nm.component.miniServer.plugin;

import com.zentezo.nm.component.miniServer.protocol.Response;

public interface IfCacher extends Cacher<Response> {

	@Override
	public boolean put(String key, Response m, int second);

	@Override
	public Response get(String key);

}
