/*
 * Holds the runtime state of one client connection: an id copied from the MINA session id, its
 * start time as a formatted string, the protocol version, a traffic counter and the MoSender built
 * for it. The keep-alive factory writes activeLastTime from I/O threads, which is why that field
 * is volatile.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;
import com.zentezo.nm.component.cmppserver.runTime.counter.MoMtCounter;
import com.zentezo.nm.component.commonUtil.date.DateUtil;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.mina.core.session.IoSession;

/**
 * 用户的一个连接
 */
public class Connection {
	private long id;
	private String connStartTime = DateUtil.getCurDateTime();
	private Version version;
	private MoMtCounter moMtCounter;
	private MoSender moSender;
	/**
	 * Callers increment the returned AtomicLong directly; this class never changes it.
	 */
	private AtomicLong resendTimes = new AtomicLong();
	/**
	 * Milliseconds since the epoch of the last heartbeat; it stays 0 until the first one arrives.
	 */
	private volatile long activeLastTime;

	public Connection(IoSession session, Version version, MoMtCounter moMtCounter, UserRunTime userRunTime,
			SysRunTimeService sysRunTimeService) {
		this.id = session.getId();
		this.version = version;
		this.moMtCounter = moMtCounter;
		// This is the last assignment, so every other field is already set when MoSender receives
		// this object.
		this.moSender = new MoSender(session, this, userRunTime, sysRunTimeService);
	}

	public long getId() {
		return id;
	}

	public String getConnStartTime() {
		return connStartTime;
	}

	public Version getVersion() {
		return version;
	}

	public MoMtCounter getMoMtCounter() {
		return moMtCounter;
	}

	public MoSender getMoSender() {
		return moSender;
	}

	public AtomicLong getResendTimes() {
		return resendTimes;
	}

	public long getActiveLastTime() {
		return activeLastTime;
	}

	public void setActiveLastTime(long activeLastTime) {
		this.activeLastTime = activeLastTime;
	}
}
