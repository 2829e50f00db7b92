/*
 * Spring singleton holding server-wide runtime state: per-user runtime objects keyed by user name,
 * counters of rejected IPs and rejected CMPP requests, the shared MO/MT counter and a resend
 * counter. A session is linked to its user through the USER attribute. Lookups by session need
 * both that attribute and a table entry under the same name.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import com.zentezo.nm.component.cmppserver.runTime.counter.FailDetailCounter;
import com.zentezo.nm.component.cmppserver.runTime.counter.MoMtCounter;
import com.zentezo.nm.component.commonUtil.date.DateUtil;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.mina.core.session.IoSession;
import org.springframework.stereotype.Service;

/**
 * 系统级的运行期信息：各用户、非法请求与收发统计
 */
@Service
public class SysRunTimeService {
	/**
	 * 会话中保存登录用户的属性名
	 */
	public static final String USER = "cmpp.user";

	private String systemStartTime = DateUtil.getCurDateTime();

	/**
	 * Hashtable synchronizes each single call. Callers iterating the returned table must
	 * synchronize on it themselves.
	 */
	private Hashtable<String, UserRunTime> userRunTimeHt = new Hashtable<String, UserRunTime>();

	private FailDetailCounter forBiddenIpCount = new FailDetailCounter();

	private FailDetailCounter forbiddenCmppCount = new FailDetailCounter();

	@Resource
	private MoMtCounter moMtCounter;

	private AtomicLong resendTimes = new AtomicLong();

	/**
	 * 会话登录用户的运行期信息，未登录时为null
	 */
	public UserRunTime getUserRunTime(IoSession session) {
		String user = (String) session.getAttribute(USER);
		// Returns null both before login and when the name has no entry. The null check also
		// avoids Hashtable's exception on a null key.
		return user == null ? null : userRunTimeHt.get(user);
	}

	public UserRunTime getUserRunTime(String user) {
		return userRunTimeHt.get(user);
	}

	public Hashtable<String, UserRunTime> getUserRunTimeHt() {
		return userRunTimeHt;
	}

	public String getSystemStartTime() {
		return systemStartTime;
	}

	public FailDetailCounter getForBiddenIpCount() {
		return forBiddenIpCount;
	}

	public FailDetailCounter getForbiddenCmppCount() {
		return forbiddenCmppCount;
	}

	public MoMtCounter getMoMtCounter() {
		return moMtCounter;
	}

	public AtomicLong getResendTimes() {
		return resendTimes;
	}
}
