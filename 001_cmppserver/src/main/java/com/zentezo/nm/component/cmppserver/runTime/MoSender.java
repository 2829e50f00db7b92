/*
 * Runs one daemon thread per connection that takes deliver packets from the user's MO queue,
 * writes them to the session, and keeps each one by sequence id in deliveryRetryHt until the
 * handler removes it on DELIVER_RESP. Each pass first resends entries left unanswered for 5 s, up
 * to three times, then waits up to 100 ms for the next packet. release stops the loop and puts
 * unanswered packets back on the user's queue, so another connection of the same user can send
 * them.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.util.InvokeRateUtil;
import com.zentezo.nm.component.commonUtil.seq.SequenceGenerator;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.mina.core.session.IoSession;

/**
 * 一个连接的上行发送线程：从用户的MO队列取出deliver发给客户端，保存到收到DELIVER_RESP为止，超时未应答的重发
 */
public class MoSender extends Thread {
	private static final long RESEND_MILLIS = 5000;
	private static final int MAX_RESEND_TIMES = 3;
	/**
	 * 自动生成的deliver至少在生成1秒后发送，使其SUBMIT_RESP先发出
	 */
	private static final long AUTO_DELIVER_DELAY_MILLIS = 1000;
	/**
	 * Static, so every sender in the process draws sequence ids from one range, 1 to
	 * Integer.MAX_VALUE.
	 */
	private static SequenceGenerator sequence = SequenceGenerator.getSequenceGenerator(1, Integer.MAX_VALUE);

	/**
	 * 已发送、等待应答的deliver
	 */
	public static class Retry {
		private CmppDeliverPacket packet;
		private long sendTime = System.currentTimeMillis();
		private int times;

		Retry(CmppDeliverPacket packet) {
			this.packet = packet;
		}
	}

	private IoSession session;
	private Connection connection;
	private UserRunTime userRunTime;
	private SysRunTimeService sysRunTimeService;
	/**
	 * 序列号-等待应答的deliver，只下行的连接为null
	 */
	private Hashtable<Integer, Retry> deliveryRetryHt;
	private volatile boolean stop;

	public MoSender(IoSession session, Connection connection, UserRunTime userRunTime, SysRunTimeService sysRunTimeService) {
		super("MoSender-" + session.getId());
		setDaemon(true);
		this.session = session;
		this.connection = connection;
		this.userRunTime = userRunTime;
		this.sysRunTimeService = sysRunTimeService;
		// The handler starts this thread only for non-single-MT versions, so send and resend run
		// only when this table exists.
		if (!connection.getVersion().isSingleMTVersion()) {
			deliveryRetryHt = new Hashtable<Integer, Retry>();
		}
	}

	public Hashtable<Integer, Retry> getDeliveryRetryHt() {
		return deliveryRetryHt;
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				resend();
				CmppDeliverPacket packet = userRunTime.getmOQueue().poll(100);
				if (packet != null) {
					try {
						// Sends no earlier than 1 s after autoDeliverSubmitTime; a packet polled
						// 200 ms after that time sleeps 800 ms, and an older time gives 0. If
						// interrupted, the packet goes back on the queue before the exception
						// leaves.
						sleep(Math.max(0, packet.autoDeliverSubmitTime + AUTO_DELIVER_DELAY_MILLIS - System.currentTimeMillis()));
					} catch (InterruptedException e) {
						userRunTime.getmOQueue().offer(packet);
						throw e;
					}
					send(packet);
				}
			} catch (InterruptedException e) {
				// 连接关闭
			}
		}
	}

	private void send(CmppDeliverPacket packet) {
		packet.setVersion(connection.getVersion());
		packet.setSequenceId((int) sequence.next((short) 0));
		// The stop check and the put share release's lock, so each packet is either requeued here
		// or later by release, not left in a table nobody reads.
		synchronized (deliveryRetryHt) {
			if (stop) {
				// 已释放，放回用户的MO队列
				userRunTime.getmOQueue().offer(packet);
				return;
			}
			deliveryRetryHt.put(packet.getSequenceId(), new Retry(packet));
		}
		session.write(packet);
		if (packet.isSMSReport()) {
			connection.getMoMtCounter().getReportCounter().increment();
		} else {
			connection.getMoMtCounter().getMoCounter().increment();
		}
		InvokeRateUtil.invokeRate_send_deliver.count();
	}

	private void resend() {
		long now = System.currentTimeMillis();
		// Iterates over a copy of the keys because entries are removed inside the loop.
		for (Integer sequenceId : new ArrayList<Integer>(deliveryRetryHt.keySet())) {
			Retry retry = deliveryRetryHt.get(sequenceId);
			if (retry == null || now - retry.sendTime < RESEND_MILLIS) {
				continue;
			}
			// After three resends, or four writes in all, the entry is dropped on the next pass 5
			// s later and is not requeued.
			if (retry.times >= MAX_RESEND_TIMES) {
				deliveryRetryHt.remove(sequenceId);
				continue;
			}
			retry.times++;
			retry.sendTime = now;
			session.write(retry.packet);
			connection.getResendTimes().incrementAndGet();
			userRunTime.getResendTimes().incrementAndGet();
			sysRunTimeService.getResendTimes().incrementAndGet();
		}
	}

	/**
	 * 停止发送，未应答的deliver放回用户的MO队列
	 */
	public void release() {
		stop = true;
		interrupt();
		if (deliveryRetryHt != null) {
			synchronized (deliveryRetryHt) {
				for (Retry retry : deliveryRetryHt.values()) {
					userRunTime.getmOQueue().offer(retry.packet);
				}
				deliveryRetryHt.clear();
			}
		}
	}
}
