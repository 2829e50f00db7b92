/*
 * Handles each decoded CMPP packet on a MINA session. A connect packet is checked and answered.
 * Any other packet is accepted only after the session has logged in; otherwise the session is
 * counted as forbidden and closed. A successful connect creates or reuses the user's runtime,
 * marks the session with version and user, and starts the connection's MO sender for versions that
 * take uplink. Submits are screened by refuseDetail, passed to processSubmitManager when allowed,
 * counted at system, user and connection level, then answered. Deliver responses clear the
 * matching entry from the sender's retry table, and session close releases that sender.
 */
package com.zentezo.nm.component.cmppserver.handler;

import com.zentezo.nm.component.cmppserver.ClientConfig;
import com.zentezo.nm.component.cmppserver.CmppServer;
import com.zentezo.nm.component.cmppserver.filter.coder.CmppCodecFactory;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminatePacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminateRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;
import com.zentezo.nm.component.cmppserver.runTime.Connection;
import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.cmppserver.runTime.counter.MoMtCounter;
import com.zentezo.nm.component.cmppserver.util.InvokeRateUtil;
import com.zentezo.nm.component.cmppserver.util.LogService;
import com.zentezo.nm.component.cmppserver.util.MessageIdGenerator;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 处理客户端发来的CMPP报文
 */
@Service
public class CmppServerHandler extends IoHandlerAdapter {
	// CONNECT_RESP的Status
	private static final int STATUS_OK = 0;
	private static final int STATUS_SOURCE_ADDR_ERR = 2;
	private static final int STATUS_AUTHENTICATOR_ERR = 3;
	private static final int STATUS_VERSION_ERR = 4;
	private static final int STATUS_MAX_CONN_ERR = 5;
	// SUBMIT_RESP的Result
	private static final int RESULT_FLOW_CONTROL_ERR = 8;
	private static final int RESULT_OTHER_ERR = 9;
	private static final int RESULT_DEST_TERMINAL_ID_ERR = 13;

	@Resource
	private CmppServer cmppServer;
	@Resource
	private SysRunTimeService sysRunTimeService;
	@Resource
	private LogService logService;
	@Resource
	private ProcessSubmitManager processSubmitManager;
	@Resource
	private ApplicationContext applicationContext;

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// Connect is handled before the login check because it is the packet that creates the
		// login.
		if (message instanceof CmppConnectPacket) {
			connect(session, (CmppConnectPacket) message);
			return;
		}
		UserRunTime userRunTime = sysRunTimeService.getUserRunTime(session);
		// No runtime means the session never completed a connect.
		if (userRunTime == null) {
			logService.sendCmppPacketWithUnConnected(session);
			sysRunTimeService.getForbiddenCmppCount().increment();
			session.closeNow();
		} else if (message instanceof CmppSubmitPacket) {
			submit(session, userRunTime, (CmppSubmitPacket) message);
		} else if (message instanceof CmppDeliverRespPacket) {
			deliverResp(session, userRunTime, (CmppDeliverRespPacket) message);
		} else if (message instanceof CmppTerminatePacket) {
			logService.terminate(session, (CmppTerminatePacket) message);
			CmppTerminateRespPacket resp = new CmppTerminateRespPacket();
			resp.setSequenceId(((CmppTerminatePacket) message).getSequenceId());
			session.write(resp);
			logService.terminateResp(session, resp);
			// closeOnFlush lets the TERMINATE_RESP reach the client before the session closes.
			session.closeOnFlush();
		}
	}

	/**
	 * Synchronized on this handler, and login runs inside it, so two connects for one user cannot
	 * both pass the connection limit check before either connection is added.
	 */
	private synchronized void connect(IoSession session, CmppConnectPacket packet) throws Exception {
		logService.connect(session, packet);
		// The USER attribute is set only by login, so a second connect on a logged-in session is
		// logged and ignored with no response.
		if (session.getAttribute(SysRunTimeService.USER) != null) {
			logService.reSendCmppConnectPacket(session);
			return;
		}
		Version version = Version.toVersion(packet.getCmppVersion());
		String user = packet.getSourceAddr();
		ClientConfig clientConfig = cmppServer.getClientConfigs().get(user);
		UserRunTime userRunTime = sysRunTimeService.getUserRunTime(user);
		int status = STATUS_OK;
		// Checks run in order: version, then user and IP, then authenticator, then connection
		// limit; the first failure decides the status.
		if (version.equals(Version.UNKNOW_VERSION)) {
			logService.versionErr(session);
			status = STATUS_VERSION_ERR;
		} else if (clientConfig == null || !isAllowedIp(clientConfig, session)) {
			status = STATUS_SOURCE_ADDR_ERR;
		} else if (!Arrays.equals(packet.getAuthenticatorSource(), md5(user.getBytes(), new byte[9],
				bytes(clientConfig.getPass()), String.format("%010d", packet.getTimestamp()).getBytes()))) {
			status = STATUS_AUTHENTICATOR_ERR;
		} else if (clientConfig.getMaxConnNum() != 0 && userRunTime != null
				&& userRunTime.getConnections().size() >= clientConfig.getMaxConnNum()) {
			status = STATUS_MAX_CONN_ERR;
		}
		CmppConnectRespPacket resp = new CmppConnectRespPacket(version);
		resp.setSequenceId(packet.getSequenceId());
		resp.setStatus(status);
		// On a version error the response carries the 3.0 version value; otherwise it echoes the
		// client's version.
		resp.setCmppVersion(status == STATUS_VERSION_ERR ? Version.CMPP3_0_VERSION.getVersion() : packet.getCmppVersion());
		if (status == STATUS_OK) {
			// The status is hashed in the width of its field: four big-endian bytes for version 3,
			// one byte otherwise. For status 0 that is four zero bytes or one zero byte.
			byte[] statusBytes = version.isVersion3() ? ByteBuffer.allocate(4).putInt(status).array() : new byte[] { (byte) status };
			// AuthenticatorISMG is MD5 over the status bytes, the client's AuthenticatorSource and
			// the password.
			resp.setAuthenticatorISMG(md5(statusBytes, packet.getAuthenticatorSource(), bytes(clientConfig.getPass())));
		}
		session.write(resp);
		logService.connectResp(session, resp);
		if (status == STATUS_OK) {
			login(session, user, clientConfig, version);
		} else {
			// A refused session is closed once the CONNECT_RESP has been flushed.
			session.closeOnFlush();
		}
	}

	private static byte[] bytes(String s) {
		// A null password hashes as zero bytes.
		return s == null ? new byte[0] : s.getBytes();
	}

	/**
	 * Digests the parts in the given order, as if they were one concatenated array.
	 */
	private static byte[] md5(byte[]... parts) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		for (byte[] part : parts) {
			md5.update(part);
		}
		return md5.digest();
	}

	/**
	 * ClientConfig.ip为逗号分隔的ip，为空时不限
	 */
	private boolean isAllowedIp(ClientConfig clientConfig, IoSession session) {
		if (StringUtils.isBlank(clientConfig.getIp())) {
			return true;
		}
		String ip = ((InetSocketAddress) session.getRemoteAddress()).getAddress().getHostAddress();
		for (String allowed : clientConfig.getIp().split(",")) {
			if (allowed.trim().equals(ip)) {
				return true;
			}
		}
		return false;
	}

	private void login(IoSession session, String user, ClientConfig clientConfig, Version version) {
		UserRunTime userRunTime;
		// Lookup and creation share the service's lock, so a user gets one runtime that later
		// connections reuse.
		synchronized (sysRunTimeService) {
			userRunTime = sysRunTimeService.getUserRunTime(user);
			if (userRunTime == null) {
				// UserRunTime is prototype-scoped, so each getBean here returns a new instance.
				userRunTime = applicationContext.getBean(UserRunTime.class);
				userRunTime.init(user, clientConfig, cmppServer.getDeliverListener());
				sysRunTimeService.getUserRunTimeHt().put(user, userRunTime);
			}
		}
		session.setAttribute(CmppCodecFactory.VERSION, version);
		// Setting USER is what later packets and repeated connects test to see that the session
		// has logged in.
		session.setAttribute(SysRunTimeService.USER, user);
		Connection connection = new Connection(session, version, applicationContext.getBean(MoMtCounter.class),
				userRunTime, sysRunTimeService);
		userRunTime.addConnection(session, connection);
		// Single-MT connections get no sender thread and no retry table.
		if (!version.isSingleMTVersion()) {
			connection.getMoSender().start();
		}
	}

	/**
	 * 系统、用户、连接三级的统计
	 */
	private List<MoMtCounter> counters(UserRunTime userRunTime, Connection connection) {
		// The same event is counted once at each of the three levels, in the order system, user,
		// connection.
		return Arrays.asList(sysRunTimeService.getMoMtCounter(), userRunTime.getMoMtCounter(), connection.getMoMtCounter());
	}

	private void submit(IoSession session, UserRunTime userRunTime, CmppSubmitPacket packet) {
		// The MT counters are incremented before screening, so refused submits are counted too,
		// and the daily total that refuseDetail checks already includes this submit.
		InvokeRateUtil.invokeRate_receive_submit.count();
		logService.submit(session, packet);
		Connection connection = userRunTime.getConnection(session);
		for (MoMtCounter counter : counters(userRunTime, connection)) {
			counter.getMtCounter().increment();
		}
		CmppSubmitRespPacket resp = new CmppSubmitRespPacket(connection.getVersion());
		resp.setSequenceId(packet.getSequenceId());
		// 每个接收号码一个msgId
		resp.setMsgId(MessageIdGenerator.getMessageIdGenerator().getMsgId((short) Math.max(0, packet.getDestTerminalId().length - 1)));
		String detail = refuseDetail(userRunTime, packet);
		int result;
		// An unrefused submit takes its result from processing, and a non-OK result is counted
		// under "processSubmit". Rate and daily limits map to 8, the keyword check to 9, and the
		// other refusals to 13.
		if (detail == null) {
			result = processSubmitManager.process(session, packet, resp);
			if (result != CmppSubmitRespPacket.RESULT_OK) {
				detail = "processSubmit";
			}
		} else if (detail.equals("mtLimitInSec") || detail.equals("dayMtLimit")) {
			result = RESULT_FLOW_CONTROL_ERR;
		} else if (detail.equals("keyWordVerify")) {
			result = RESULT_OTHER_ERR;
		} else {
			result = RESULT_DEST_TERMINAL_ID_ERR;
		}
		for (MoMtCounter counter : counters(userRunTime, connection)) {
			// Success is counted only when there is no refusal reason; failures are counted under
			// their reason key.
			if (detail == null) {
				counter.getMtRespSucessCounter().increment();
			} else {
				counter.getMtRespFailCounter().increment(detail);
			}
		}
		resp.setResult(result);
		session.write(resp);
		logService.submitResp(session, resp);
		InvokeRateUtil.invokeRate_send_submitresp.count();
	}

	/**
	 * 不能下发的原因，可以下发时为null
	 */
	private String refuseDetail(UserRunTime userRunTime, CmppSubmitPacket packet) {
		ClientConfig clientConfig = userRunTime.getClientConfig();
		// Destinations are checked in order, and the first failing number decides the reason
		// before content or rates are looked at.
		for (String terminalId : packet.getDestTerminalId()) {
			if (clientConfig.getBlackDestTerminalId() != null && clientConfig.getBlackDestTerminalId().contains(terminalId)) {
				return "blackDestTerminalId";
			}
			// The allow list applies only when it is non-empty.
			if (clientConfig.getWhileDestTerminalId() != null && !clientConfig.getWhileDestTerminalId().isEmpty()
					&& !clientConfig.getWhileDestTerminalId().contains(terminalId)) {
				return "whileDestTerminalId";
			}
			if (cmppServer.getTerminalIdVerify() != null && !cmppServer.getTerminalIdVerify().verify(terminalId)) {
				return "terminalIdVerify";
			}
		}
		if (cmppServer.getKeyWordVerify() != null && !cmppServer.getKeyWordVerify()
				.verify(CmppDeliverPacket.contentToString(packet.getMsgContent(), packet.getMsgFmt()))) {
			return "keyWordVerify";
		}
		// A per-second limit of 0 disables this check.
		if (clientConfig.getMtLimitInSec() != 0
				&& userRunTime.getMtSpeedController().isTimeLimitInSecond(clientConfig.getMtLimitInSec(), false)) {
			return "mtLimitInSec";
		}
		// Because this submit was already counted, a daily limit of 1 lets the first submit
		// through (1 > 1 is false) and refuses the second (2 > 1).
		if (clientConfig.getDayMtLimit() != 0
				&& userRunTime.getMoMtCounter().getMtCounter().getDailyCount().getCount() > clientConfig.getDayMtLimit()) {
			return "dayMtLimit";
		}
		return null;
	}

	private void deliverResp(IoSession session, UserRunTime userRunTime, CmppDeliverRespPacket packet) {
		logService.deliverResp(session, packet);
		InvokeRateUtil.invokeRate_receive_deliverresp.count();
		Connection connection = userRunTime.getConnection(session);
		Hashtable<Integer, ?> retryHt = connection.getMoSender().getDeliveryRetryHt();
		// Only a response whose sequence id is still awaiting an answer is counted, so a duplicate
		// response after removal is not counted. The table is null on single-MT connections.
		if (retryHt != null && retryHt.remove(packet.getSequenceId()) != null) {
			for (MoMtCounter counter : counters(userRunTime, connection)) {
				counter.getMoReportRespCounter().increment();
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {
		logService.close(session);
		UserRunTime userRunTime = sysRunTimeService.getUserRunTime(session);
		// A session that never logged in has no runtime. Releasing the sender returns its
		// unanswered delivers to the user's queue.
		Connection connection = userRunTime == null ? null : userRunTime.removeConnection(session);
		if (connection != null) {
			connection.getMoSender().release();
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		logService.throwAble(session, cause);
		// Only decode errors close the session; other exceptions are just logged.
		if (cause instanceof ProtocolDecoderException) {
			// 不是CMPP的数据
			sysRunTimeService.getForbiddenCmppCount().increment();
			session.closeNow();
		}
	}
}
