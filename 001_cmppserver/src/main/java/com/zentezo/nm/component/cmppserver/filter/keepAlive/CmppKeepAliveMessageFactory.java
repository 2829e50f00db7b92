/*
 * Supplies MINA's keep-alive filter with CMPP active-test heartbeats in both directions. It
 * recognises incoming active-test requests and responses. It builds outgoing requests with fresh
 * sequence ids, and builds responses that copy the request's sequence id. Every recognised
 * heartbeat stamps the current time on the session's Connection, which it finds through
 * SysRunTimeService by the logged-in user.
 */
package com.zentezo.nm.component.cmppserver.filter.keepAlive;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestRespPacket;
import com.zentezo.nm.component.cmppserver.runTime.Connection;
import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.cmppserver.util.LogService;
import com.zentezo.nm.component.commonUtil.seq.SequenceGenerator;

import javax.annotation.Resource;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.springframework.stereotype.Service;

/**
 * 心跳：双向的CMPP_ACTIVE_TEST与CMPP_ACTIVE_TEST_RESP。
 * KeepAliveFilter对收发的消息多次调用isRequest/isResponse，日志只在received、getRequest、getResponse中记录
 */
@Service
public class CmppKeepAliveMessageFactory implements KeepAliveMessageFactory {
	/**
	 * Shared by all sessions. next(0) hands out 1, 2 and so on up to Integer.MAX_VALUE and then
	 * starts again at 1, so the int cast in getRequest never yields a negative or zero id.
	 */
	private static SequenceGenerator sequence = SequenceGenerator.getSequenceGenerator(1, Integer.MAX_VALUE);

	@Resource
	private LogService logService;
	@Resource
	private SysRunTimeService sysRunTimeService;

	/**
	 * Records heartbeat activity. It does nothing for a session whose user has not logged in, or
	 * whose connection is not registered under that user.
	 */
	private void active(IoSession session) {
		UserRunTime userRunTime = sysRunTimeService.getUserRunTime(session);
		Connection connection = userRunTime == null ? null : userRunTime.getConnection(session);
		if (connection != null) {
			connection.setActiveLastTime(System.currentTimeMillis());
		}
	}

	/**
	 * 收到一个消息时调用一次
	 */
	public void received(IoSession session, Object message) {
		if (message instanceof CmppActiveTestPacket) {
			logService.activeFrom(session, (CmppActiveTestPacket) message);
		}
		if (message instanceof CmppActiveTestRespPacket) {
			logService.activeToResp(session, (CmppActiveTestRespPacket) message);
		}
	}

	@Override
	public boolean isRequest(IoSession session, Object message) {
		// This may run several times for one message, so it only refreshes the timestamp and does
		// not log.
		if (message instanceof CmppActiveTestPacket) {
			active(session);
			return true;
		}
		return false;
	}

	@Override
	public boolean isResponse(IoSession session, Object message) {
		if (message instanceof CmppActiveTestRespPacket) {
			active(session);
			return true;
		}
		return false;
	}

	@Override
	public Object getRequest(IoSession session) {
		CmppActiveTestPacket packet = new CmppActiveTestPacket();
		packet.setSequenceId((int) sequence.next((short) 0));
		logService.activeTo(session, packet);
		return packet;
	}

	@Override
	public Object getResponse(IoSession session, Object request) {
		CmppActiveTestRespPacket packet = new CmppActiveTestRespPacket();
		// The response carries the request's sequence id so the peer can match it. The filter
		// passes the message that isRequest accepted, which is always a CmppActiveTestPacket.
		packet.setSequenceId(((CmppActiveTestPacket) request).getSequenceId());
		logService.activeFromResp(session, packet);
		return packet;
	}
}
