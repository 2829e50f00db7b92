package com.zentezo.nm.component.commonUtil.flow.packageFlow;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Quota of maxIn flow times per period. A daemon thread resets the quota to maxIn each period, so
 * unused quota never carries over.
 */
public class FlowControl extends Thread {
	
	private final static long LONG_TIME_SEC = 1000;
	private final static long LONG_TIME_MINUTE = 1000 * 60;
	private final static long LONG_TIME_HOUR = 1000 * 60 * 60;
	private final static long LONG_TIME_DAY = 1000 * 60 * 60 * 24;
	
	private Lock lock = new ReentrantLock();
	private Condition con = lock.newCondition();
	
	private int remain ;
	
	private long sleepTime;
	
	private InvokeFlow invokeFlow;
	
	
	
	public enum UNIT{
		SECOND,MINUTE,HOUR,DAY;
	}
	
	/**
	 * A null unit matches no branch and leaves sleepTime at 0.
	 */
	public FlowControl(final int maxIn,UNIT unit,InvokeFlow invokeFlow){
		this.invokeFlow = invokeFlow;
		this.remain = maxIn;
		if (unit == UNIT.SECOND) {
			sleepTime = LONG_TIME_SEC;
		}
		if (unit == UNIT.MINUTE) {
			sleepTime = LONG_TIME_MINUTE;
		}
		if (unit == UNIT.HOUR) {
			sleepTime = LONG_TIME_HOUR;
		}
		if (unit == UNIT.DAY) {
			sleepTime = LONG_TIME_DAY;
		}
		// 每个周期补满额度，并唤醒等待的调用者
		Thread t = new Thread(){
			@Override
			public void run() {
				while (true) {
					try {
						// The first reset comes one full period after construction. Each period is
						// measured from the end of the previous reset.
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					lock.lock();
					remain = maxIn;
					con.signalAll();
					lock.unlock();
				}
			}
		};
		t.setDaemon(true);
		t.start();
		
	}
	
	
	public static class OverSpeedException extends Exception {
		private static final long serialVersionUID = 1L;
		public OverSpeedException() {
			super();
		}
		public OverSpeedException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Deducts flowTimes from the quota. At exactly zero the caller waits for the next reset, and
	 * await releases the lock meanwhile. Below zero it throws, and the deduction stays in place.
	 */
	private void sleepForMaxIn(Flowable flowable){
		lock.lock();
		try {
			remain -= flowable.flowTimes();
			if(remain < 0){
				throw new RuntimeException("not enough invoker times in second");
			}
			if(remain == 0){
				try {
					con.await();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Thread.currentThread().interrupt();
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * Never blocks. With remain 3, a cost of 5 throws OverSpeedException and leaves remain at 3,
	 * while a cost of 3 leaves it at 0.
	 */
	private void tryForMaxIn(Flowable flowable) throws OverSpeedException{
		lock.lock();
		try {
			if(remain < flowable.flowTimes()){
				throw new OverSpeedException();
			}
			remain -= flowable.flowTimes();
		} finally {
			lock.unlock();
		}
	}

	
	/**
	 * An interrupt ends the wait with remain still 0 and restores the interrupt flag, so callers
	 * must check remain again.
	 */
	private void awaitRemain(){
		lock.lock();
		try {
			while (remain == 0) {
				con.await();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		} finally {
			lock.unlock();
		}
	}

	private int getRemain(){
		return remain;
	}

	
	/**
	 * Spreads one flowable over several periods. With remain 3 and cost 10, a part costing 3 is
	 * invoked and charged, the caller waits for the reset, then the remaining 7 is handled. Each
	 * part is charged even when invoke returns false.
	 */
	public void sleepForInvoke(Flowable flowable){
		Flowable flowableLeft = flowable;
		Flowable flowableInvoke = null;
		// 读额度、调用、扣减在锁内完成，等待时释放锁
		lock.lock();
		try {
			while (flowableLeft != null) {
				awaitRemain();
				if (getRemain() == 0) {
					break;// 等待额度时被中断
				}
				if (getRemain() >= flowableLeft.flowTimes()) {
					flowableInvoke = flowableLeft;
					flowableLeft = null;
				}else {
					// Expects element 0 to cost at most remain and element 1 to be the rest, or
					// null when nothing is left. A larger first part makes sleepForMaxIn throw.
					Flowable[] flowables = flowableLeft.splitForRemain(getRemain());
					flowableInvoke = flowables[0];
					flowableLeft = flowables[1]; 
				}
				boolean invokeResult = invokeFlow.invoke(flowableInvoke);
				sleepForMaxIn(flowableInvoke);
				if (!invokeResult) {
					break;
				}
			}
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * The quota is charged before invoking and stays charged whatever invoke returns.
	 */
	public void tryForInvoke(Flowable flowable) throws OverSpeedException{
		tryForMaxIn(flowable);
		invokeFlow.invoke(flowable);
	}
	
}
