/*
 * Prototype-scoped bounded FIFO of up to 100000 items, wrapping a LinkedBlockingQueue with a
 * blocking put, a non-blocking offer and a timed poll.
 */
package com.zentezo.nm.component.cmppserver.runTime.moProcess.queue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 用户的上行(MO)内存队列，有界
 */
@Scope("prototype")
@Component
public class MOQueue<T> {
	private static final int CAPACITY = 100000;

	private LinkedBlockingQueue<T> queue = new LinkedBlockingQueue<T>(CAPACITY);

	/**
	 * 放入，队列满时等待
	 */
	public void put(T t) throws InterruptedException {
		// Blocks until space frees up or the thread is interrupted. Null items are rejected with
		// NullPointerException.
		queue.put(t);
	}

	/**
	 * 放入，队列满时返回false
	 */
	public boolean offer(T t) {
		return queue.offer(t);
	}

	/**
	 * 取出，最多等待timeoutMillis毫秒，没有时返回null
	 */
	public T poll(long timeoutMillis) throws InterruptedException {
		// A timeout of zero or less checks once and returns at once.
		return queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public int size() {
		return queue.size();
	}
}
