/*
 * Runs end-to-end tests that boot the Spring context from applicationContext.xml on a free port,
 * with system properties choosing the port and the split, sync and autoDeliver modes. Users are
 * registered straight into the server's config map, and CMPP is exchanged through CmppClient. A
 * stub ProcessSubmit records thread name, msgId and destinations in processed and accepts
 * everything. Each test starts its own context, and stop closes it afterwards.
 */
package com.zentezo.nm.component.cmppserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentezo.nm.component.cmppserver.deliverListenerDefault.CmppDeliverPacketWrapper;
import com.zentezo.nm.component.cmppserver.deliverListenerDefault.DeliverListenerImpl;
import com.zentezo.nm.component.cmppserver.filter.AdressFilter;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppConnectRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminatePacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppTerminateRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;
import com.zentezo.nm.component.cmppserver.plugins.KeyWordVerify;
import com.zentezo.nm.component.cmppserver.plugins.ProcessSubmit;
import com.zentezo.nm.component.cmppserver.plugins.TerminalIdVerify;
import com.zentezo.nm.component.cmppserver.runTime.RunTimeInfoBuilder;
import com.zentezo.nm.component.cmppserver.runTime.SysRunTimeService;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.cmppserver.runTime.counter.MoMtCounter;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 启动真实的Spring上下文，通过socket收发CMPP
 */
public class CmppServerTest {
	private ClassPathXmlApplicationContext context;
	private CmppServer cmppServer;
	private SysRunTimeService sysRunTimeService;
	private int port;
	/** ProcessSubmit收到的：线程名 msgId 接收号码 */
	private List<String> processed = Collections.synchronizedList(new ArrayList<String>());

	private void start(boolean split, boolean sync, boolean autoDeliver) throws Exception {
		// Binding port 0 yields a free port, which is closed again so the server can bind it.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		System.setProperty("cmppserver.port", String.valueOf(port));
		System.setProperty("cmppserver.splitSubmitMsg", String.valueOf(split));
		System.setProperty("cmppserver.syncProcessSubmit", String.valueOf(sync));
		System.setProperty("autoDeliver", String.valueOf(autoDeliver));
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		cmppServer = context.getBean(CmppServer.class);
		sysRunTimeService = context.getBean(SysRunTimeService.class);
		// The stub is installed after the context starts and returns RESULT_OK for every submit.
		cmppServer.setProcessSubmit(new ProcessSubmit() {
			public int process(CmppSubmitPacket submit, CmppSubmitRespPacket resp, String auth, String clientIp) {
				processed.add(Thread.currentThread().getName() + " " + resp.getMsgId() + " " + submit.getDestTerminateIds());
				return CmppSubmitRespPacket.RESULT_OK;
			}
		});
	}

	@After
	public void stop() {
		context.close();
	}

	private ClientConfig config(String user) {
		ClientConfig config = new ClientConfig();
		// Every test user has the password "secret", which login and the connect calls rely on.
		config.setPass("secret");
		cmppServer.getClientConfigs().put(user, config);
		return config;
	}

	private CmppClient login(String user, Version version) throws Exception {
		CmppClient client = new CmppClient(port, version);
		assertEquals(0, client.connect(user, "secret").getStatus());
		return client;
	}

	/**
	 * registeredDelivery 1 asks for status reports; with 0, the auto-deliver mode answers with a
	 * content uplink instead.
	 */
	private static CmppSubmitPacket submit(int registeredDelivery, String... terminals) {
		CmppSubmitPacket submit = new CmppSubmitPacket();
		submit.setRegisteredDelivery((byte) registeredDelivery);
		submit.setSrcId("10690000");
		submit.setDestTerminalId(terminals);
		submit.setMsgFmt((byte) 15);
		submit.setMsgContent("hello".getBytes());
		return submit;
	}

	private static int submitResult(CmppClient client, CmppSubmitPacket submit) throws Exception {
		client.send(submit);
		return ((CmppSubmitRespPacket) client.read()).getResult();
	}

	/**
	 * Echoing the deliver's sequence id is what removes it from the server's retry table.
	 */
	private static void deliverResp(CmppClient client, CmppDeliverPacket deliver) throws Exception {
		CmppDeliverRespPacket resp = new CmppDeliverRespPacket();
		resp.setSequenceId(deliver.getSequenceId());
		resp.setMsgId(deliver.getMsgId());
		client.send(resp);
	}

	/** 用户mo在 logs/name/mo.log 中的行数 */
	private static long logLines(String name) throws Exception {
		Path log = Paths.get("logs", name, "mo.log");
		// A missing log file counts as 0 lines, so the first run has a baseline.
		return Files.exists(log) ? Files.readAllLines(log).size() : 0;
	}

	@Test
	public void connect() throws Exception {
		start(false, true, false);
		config("u1");
		config("u2").setMaxConnNum(1);
		config("u3").setIp("10.1.1.1");
		// Both versions must be accepted, and AuthenticatorISMG must equal MD5 of a zero status
		// (four bytes for 3.0, one byte for 2.0), the source authenticator and the password.
		for (Version version : new Version[] { Version.CMPP2_0_VERSION, Version.CMPP3_0_VERSION }) {
			CmppClient client = new CmppClient(port, version);
			CmppConnectRespPacket resp = client.connect("u1", "secret");
			assertEquals(0, resp.getStatus());
			byte[] status = version.isVersion3() ? new byte[4] : new byte[1];
			byte[] source = CmppClient.md5("u1".getBytes(), new byte[9], "secret".getBytes(), "1210170102".getBytes());
			assertArrayEquals(CmppClient.md5(status, source, "secret".getBytes()), resp.getAuthenticatorISMG());
			client.close();
		}
		assertEquals(3, new CmppClient(port, Version.CMPP3_0_VERSION).connect("u1", "wrong").getStatus());
		assertEquals(2, new CmppClient(port, Version.CMPP3_0_VERSION).connect("nobody", "secret").getStatus());
		assertEquals(4, new CmppClient(port, Version.toVersion(0x99)).connect("u1", "secret").getStatus());
		assertEquals(2, new CmppClient(port, Version.CMPP3_0_VERSION).connect("u3", "secret").getStatus());
		login("u2", Version.CMPP3_0_VERSION);
		// u2 allows one connection, so a second connect gives 5.
		assertEquals(5, new CmppClient(port, Version.CMPP3_0_VERSION).connect("u2", "secret").getStatus());
	}

	@Test
	public void submitSplitWithAutoDeliver() throws Exception {
		start(true, true, true);
		config("auto");
		CmppClient client = login("auto", Version.CMPP3_0_VERSION);
		client.send(submit(1, "13800138000", "13900139000"));
		// 状态报告在其SUBMIT_RESP之后
		CmppPacket first = client.read();
		assertTrue(first.toString(), first instanceof CmppSubmitRespPacket);
		CmppSubmitRespPacket resp = (CmppSubmitRespPacket) first;
		List<Long> reported = new ArrayList<Long>();
		for (int i = 0; i < 2; i++) {
			CmppDeliverPacket report = (CmppDeliverPacket) client.read();
			assertTrue(report.isSMSReport());
			assertEquals("DELIVRD", report.getStat());
			reported.add(report.getIsmgMsgId());
			deliverResp(client, report);
		}
		assertEquals(CmppSubmitRespPacket.RESULT_OK, resp.getResult());
		long msgId = resp.getMsgId();
		// Sorted because the order of the two reports is not asserted.
		Collections.sort(reported);
		assertEquals(Arrays.asList(msgId, msgId + 1), reported);
		// With split on, each destination is processed separately with its own msgId: msgId and
		// msgId+1.
		assertEquals(2, processed.size());
		assertTrue(processed.get(0).endsWith(" " + msgId + " 13800138000"));
		assertTrue(processed.get(1).endsWith(" " + (msgId + 1) + " 13900139000"));

		// 不要状态报告时生成带内容的上行
		assertEquals(0, submitResult(client, submit(0, "13800138000")));
		CmppDeliverPacket mo = (CmppDeliverPacket) client.read();
		assertEquals("hello", new String(mo.getMsgContent()));
		deliverResp(client, mo);
		// The pause lets the last DELIVER_RESP be handled. Three responses are then counted (two
		// reports and one MO), and the retry table is empty.
		Thread.sleep(300);
		UserRunTime userRunTime = sysRunTimeService.getUserRunTime("auto");
		assertEquals(0, userRunTime.getConnections().iterator().next().getMoSender().getDeliveryRetryHt().size());
		assertEquals(3, userRunTime.getMoMtCounter().getMoReportRespCounter().getSpeedCounter().getCount());
		// 自动生成的deliver在系统和用户级统计
		for (MoMtCounter counter : new MoMtCounter[] { sysRunTimeService.getMoMtCounter(), userRunTime.getMoMtCounter() }) {
			assertEquals(2, counter.getReportCounter().getSpeedCounter().getCount());
			assertEquals(1, counter.getMoCounter().getSpeedCounter().getCount());
		}
	}

	@Test
	public void submitAsyncAndRefused() throws Exception {
		// With split off, both numbers reach one process call; with sync off, it runs on a thread
		// whose name does not start with NioProcessor.
		start(false, false, false);
		config("async");
		config("black").setBlackDestTerminalId(Arrays.asList("13800000001"));
		config("white").setWhileDestTerminalId(Arrays.asList("13800000002"));
		config("day").setDayMtLimit(1);
		config("sec").setMtLimitInSec(2);
		CmppClient client = login("async", Version.CMPP2_0_VERSION);
		assertEquals(0, submitResult(client, submit(0, "13800138000", "13900139000")));
		Thread.sleep(300);
		assertEquals(1, processed.size());
		assertTrue(processed.get(0), processed.get(0).endsWith("13800138000,13900139000"));
		assertTrue(!processed.get(0).startsWith("NioProcessor"));

		cmppServer.setKeyWordVerify(new KeyWordVerify() {
			public boolean verify(String keyWord) {
				return !keyWord.contains("hello");
			}
		});
		// A keyword check that rejects "hello" refuses the submit.
		assertNotEquals(0, submitResult(client, submit(0, "13800138000")));
		cmppServer.setKeyWordVerify(null);
		cmppServer.setTerminalIdVerify(new TerminalIdVerify() {
			public boolean verify(String terminalId) {
				return !terminalId.equals("13800000009");
			}
		});
		// One rejected number among the destinations refuses the whole submit, making two failures
		// for this user.
		assertNotEquals(0, submitResult(client, submit(0, "13800138000", "13800000009")));
		assertEquals(2, sysRunTimeService.getUserRunTime("async").getMoMtCounter().getMtRespFailCounter().getCount());

		assertNotEquals(0, submitResult(login("black", Version.CMPP2_0_VERSION), submit(0, "13800000001")));
		CmppClient white = login("white", Version.CMPP2_0_VERSION);
		assertEquals(0, submitResult(white, submit(0, "13800000002")));
		assertNotEquals(0, submitResult(white, submit(0, "13800000003")));
		CmppClient day = login("day", Version.CMPP2_0_VERSION);
		// With a daily limit of 1, the first submit passes and the second is refused.
		assertEquals(0, submitResult(day, submit(0, "13800000002")));
		assertNotEquals(0, submitResult(day, submit(0, "13800000002")));
		CmppClient sec = login("sec", Version.CMPP2_0_VERSION);
		// With a per-second limit of 2, the test expects the second back-to-back submit to be
		// refused.
		assertEquals(0, submitResult(sec, submit(0, "13800000002")));
		assertNotEquals(0, submitResult(sec, submit(0, "13800000002")));
		// Each refusal is counted once under its own reason key for the user that caused it.
		for (String[] userDetail : new String[][] { { "async", "keyWordVerify" }, { "async", "terminalIdVerify" },
				{ "black", "blackDestTerminalId" }, { "white", "whileDestTerminalId" }, { "day", "dayMtLimit" },
				{ "sec", "mtLimitInSec" } }) {
			assertEquals(userDetail[1], 1, sysRunTimeService.getUserRunTime(userDetail[0]).getMoMtCounter()
					.getMtRespFailCounter().getDetailMap().get(userDetail[1]).getCount());
		}
	}

	@Test
	public void sessionsMoAndRunTimeInfo() throws Exception {
		start(false, true, false);
		config("mo");
		// 未登录就提交
		CmppClient unconnected = new CmppClient(port, Version.CMPP3_0_VERSION);
		// A submit before connect closes the session, so read returns null and the forbidden count
		// becomes 1.
		unconnected.send(submit(0, "13800138000"));
		assertNull(unconnected.read());
		assertEquals(1, sysRunTimeService.getForbiddenCmppCount().getCount());

		CmppClient client = login("mo", Version.CMPP3_0_VERSION);
		CmppDeliverPacket deliver = new CmppDeliverPacket();
		deliver.setMsgId(4242);
		deliver.setSrcTerminalId("13800138000");
		deliver.setMsgContent("up".getBytes());
		// Giving the deliver to the default listener for user "mo" must bring it to the client; it
		// is left unanswered once, so it arrives a second time after the 5 s resend delay, within
		// the client's 15 s timeout.
		DeliverListenerImpl.instance.put("mo", new CmppDeliverPacketWrapper(deliver));
		CmppDeliverPacket received = (CmppDeliverPacket) client.read();
		assertEquals(4242, received.getMsgId());
		// 不应答则重发
		CmppDeliverPacket again = (CmppDeliverPacket) client.read();
		assertEquals(4242, again.getMsgId());
		deliverResp(client, again);

		// An active test must add one line each to ActiveFrom and ActiveFromResp and leave
		// ActiveToResp unchanged; the sleep below gives the log writes time to land.
		long[] activeLogLines = { logLines("ActiveFrom"), logLines("ActiveFromResp"), logLines("ActiveToResp") };
		int sequenceId = client.send(new CmppActiveTestPacket());
		CmppActiveTestRespPacket active = (CmppActiveTestRespPacket) client.read();
		assertEquals(sequenceId, active.getSequenceId());
		Thread.sleep(200);
		assertArrayEquals(new long[] { activeLogLines[0] + 1, activeLogLines[1] + 1, activeLogLines[2] },
				new long[] { logLines("ActiveFrom"), logLines("ActiveFromResp"), logLines("ActiveToResp") });

		// The runtime report must list the user, one resend, one forbidden packet and the
		// connection version, and must not contain the password.
		String info = context.getBean(RunTimeInfoBuilder.class).build();
		assertTrue(info, info.contains("\tmo\r\n"));
		assertTrue(info, info.contains("上行重发=1"));
		assertTrue(info, info.contains("非法的CMPP: 总数=1"));
		assertTrue(info, info.contains("建链版本 =CMPP v3.0 MOMT"));
		assertFalse(info, info.contains("secret"));

		client.send(new CmppTerminatePacket());
		assertTrue(client.read() instanceof CmppTerminateRespPacket);
		// After TERMINATE_RESP the server closes the session, so the next read returns null.
		assertNull(client.read());

		AdressFilter adressFilter = context.getBean(AdressFilter.class);
		adressFilter.add(InetAddress.getByName("127.0.0.1"));
		assertNull(new CmppClient(port, Version.CMPP3_0_VERSION).read());
		assertEquals(1, sysRunTimeService.getForBiddenIpCount().getCount());
		adressFilter.remove(InetAddress.getByName("127.0.0.1"));
	}
}
