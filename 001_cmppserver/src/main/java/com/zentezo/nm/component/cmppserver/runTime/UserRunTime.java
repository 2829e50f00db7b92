/*
 * Holds one user's shared runtime: config, counters, the MT rate controller, the MO loader whose
 * queue feeds every MoSender of the user, and the user's live connections keyed by session.
 * Prototype scope gives each user a new instance with its own injected collaborators. The handler
 * creates it on first login and calls init before storing it.
 */
package com.zentezo.nm.component.cmppserver.runTime;

import com.zentezo.nm.component.cmppserver.ClientConfig;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.plugins.DeliverListener;
import com.zentezo.nm.component.cmppserver.runTime.counter.MoMtCounter;
import com.zentezo.nm.component.cmppserver.runTime.moProcess.MoLoader;
import com.zentezo.nm.component.cmppserver.runTime.moProcess.queue.MOQueue;
import com.zentezo.nm.component.cmppserver.util.InvokeRateUtil;
import com.zentezo.nm.component.cmppserver.util.LogService;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Resource;

import org.apache.mina.core.session.IoSession;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 一个用户的运行期信息，在用户首次登录时生成
 */
@Scope("prototype")
@Component
public class UserRunTime {
	@Resource
	private MoMtCounter moMtCounter;
	@Resource
	private MoLoader moLoader;
	@Resource
	private SpeedController mtSpeedController;
	@Resource
	private SysRunTimeService sysRunTimeService;
	@Resource
	private LogService logService;

	private String user;
	private ClientConfig clientConfig;
	/**
	 * A concurrent map, because session events add and remove entries while the handler and
	 * counters read them.
	 */
	private ConcurrentHashMap<IoSession, Connection> connections = new ConcurrentHashMap<IoSession, Connection>();
	private AtomicLong resendTimes = new AtomicLong();

	/**
	 * MoLoader的线程已在运行，先给它用户再给监听器
	 */
	public void init(String user, ClientConfig clientConfig, DeliverListener deliverListener) {
		this.user = user;
		this.clientConfig = clientConfig;
		moLoader.setUserRunTime(this);
		moLoader.setDeliverListener(deliverListener);
	}

	public String getUser() {
		return user;
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	public MoMtCounter getMoMtCounter() {
		return moMtCounter;
	}

	public MOQueue<CmppDeliverPacket> getmOQueue() {
		// The queue belongs to moLoader, so all of the user's connections take from one queue.
		return moLoader.getmOQueue();
	}

	/**
	 * 每秒下行条数的控制
	 */
	public SpeedController getMtSpeedController() {
		return mtSpeedController;
	}

	public Collection<Connection> getConnections() {
		return connections.values();
	}

	public Connection getConnection(IoSession session) {
		return connections.get(session);
	}

	public void addConnection(IoSession session, Connection connection) {
		connections.put(session, connection);
	}

	public Connection removeConnection(IoSession session) {
		return connections.remove(session);
	}

	/**
	 * 是否有能收上行的连接
	 */
	public boolean haveMoConn() {
		// True when at least one connection is not single-MT, meaning it has a sender draining the
		// queue.
		for (Connection connection : connections.values()) {
			if (!connection.getVersion().isSingleMTVersion()) {
				return true;
			}
		}
		return false;
	}

	public AtomicLong getResendTimes() {
		return resendTimes;
	}

	/**
	 * 放入上行队列，wait为true时队列满则等待；没放入时返回false。放入的记录日志并加入统计
	 */
	public boolean addMo(CmppDeliverPacket packet, boolean wait) {
		// Counted before the insert is tried, so refused offers count as calls too.
		InvokeRateUtil.invokeRate_add_deliver.count();
		try {
			if (wait) {
				getmOQueue().put(packet);
			} else if (!getmOQueue().offer(packet)) {
				return false;
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller and reports the packet as not queued.
			Thread.currentThread().interrupt();
			return false;
		}
		// Only queued packets are logged and counted here, at system and user level; the
		// connection-level counts happen when MoSender writes them.
		logService.deliver(user, packet);
		if (packet.isSMSReport()) {
			sysRunTimeService.getMoMtCounter().getReportCounter().increment();
			moMtCounter.getReportCounter().increment();
		} else {
			sysRunTimeService.getMoMtCounter().getMoCounter().increment();
			moMtCounter.getMoCounter().increment();
		}
		return true;
	}
}
