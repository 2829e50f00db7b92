/*
 * Keeps sessions in a CacheUtil owned by this instance, keyed by session id with a per-entry
 * expiry in seconds; start and release do nothing.
 */
package com.zentezo.nm.component.miniServer.plugin.defaultImpl;

import com.zentezo.nm.component.miniServer.plugin.SessionCacher;
import com.zentezo.nm.component.util.CacheUtil;

import java.util.Map;

//缺省的sesion缓存器，用在单机应用情况
public class CommonSessionCacher implements SessionCacher{
	private CacheUtil cacheUtil = new CacheUtil();
	
	public boolean put(String jsessionid,Map<String,Object> session,int expirsec){
		return cacheUtil.put(jsessionid, session, expirsec);
	}

	public Map<String,Object> get(String jsessionid){
		// The cast is unchecked, so whatever was stored under the id comes back as a Map without
		// type checking.
		return (Map<String,Object>)cacheUtil.get(jsessionid);
	}

	@Override
	public void start() {
		
	}

	@Override
	public void release() {
		
	}
}
