/*
 * A prototype-scoped thread that Spring starts once injection is done. It loops forever, pulling
 * MO packets for one user from a listener and passing them to that user's runtime. Without a
 * listener or an MO connection it waits 5 seconds and rechecks. Otherwise it applies the
 * per-second MO limit, fetches one packet and hands it on.
 */
package com.zentezo.nm.component.cmppserver.runTime.moProcess;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppDeliverPacket;
import com.zentezo.nm.component.cmppserver.plugins.DeliverListener;
import com.zentezo.nm.component.cmppserver.runTime.SpeedController;
import com.zentezo.nm.component.cmppserver.runTime.UserRunTime;
import com.zentezo.nm.component.cmppserver.runTime.moProcess.queue.MOQueue;

import javax.annotation.Resource;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Scope("prototype") // 多例模式，多个用户去从队列拉取数据
@Component
public class MoLoader extends Thread implements InitializingBean {

	@Resource
	private MOQueue<CmppDeliverPacket> mOQueue;
	@Resource
	private SpeedController speedController;

	public MOQueue<CmppDeliverPacket> getmOQueue() {
		return mOQueue;
	}

	public void setmOQueue(MOQueue<CmppDeliverPacket> mOQueue) {
		this.mOQueue = mOQueue;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The thread is already running when the setters are called. The runtime must be set no
		// later than the listener, because it is read as soon as the listener is non-null.
		start();
	}

	/**
	 * MO数据监听器
	 */
	private DeliverListener deliverListener;

	public DeliverListener getDeliverListener() {
		return deliverListener;
	}

	public void setDeliverListener(DeliverListener deliverListener) {
		this.deliverListener = deliverListener;
	}

	private UserRunTime userRunTime;

	public UserRunTime getUserRunTime() {
		return userRunTime;
	}

	public void setUserRunTime(UserRunTime userRunTime) {
		this.userRunTime = userRunTime;
	}

	@Override
	public void run() {
		while (true) {

			if(deliverListener==null || !userRunTime.haveMoConn()){
				//适配MO监听方式,未使用监听方式，或者用户客户端未建立MO通道，休息5秒
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// 尝试从队列循环拉取数据
			try {

				if (deliverListener == null) {
					Thread.sleep(50);
					continue;
				}
				// 按用户配置限制每秒MO条数
				int moLimitInSec = userRunTime.getClientConfig().getMoLimitInSec();
				// A limit of 0 skips the speed controller entirely.
				if(moLimitInSec != 0){
					speedController.isTimeLimitInSecond(moLimitInSec, true);
				}


				// A queue-backed listener blocks here until a packet for this user arrives.
				CmppDeliverPacket packet = deliverListener.getDeliver(userRunTime.getUser());
				if (packet == null) {
					try {
						// A null packet is treated as no data, so the loop pauses 50 ms before
						// polling again.
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else {
					// 放入MO队列，记录日志并加入统计
					userRunTime.addMo(packet, true);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
