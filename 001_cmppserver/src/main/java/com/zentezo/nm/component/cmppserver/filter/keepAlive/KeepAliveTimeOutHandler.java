/*
 * Ends a MINA session whose keep-alive request timed out, closing it at once instead of waiting
 * for pending writes to flush.
 */
package com.zentezo.nm.component.cmppserver.filter.keepAlive;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.springframework.stereotype.Service;

@Service
public class KeepAliveTimeOutHandler implements KeepAliveRequestTimeoutHandler{
	//心跳超时则直接关闭连接
	@Override
	public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
		session.close(true);
	}
}
