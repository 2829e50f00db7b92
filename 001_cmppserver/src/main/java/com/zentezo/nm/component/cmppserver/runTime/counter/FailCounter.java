/*
 * Prototype-scoped failure counter that adds one counter per reason on top of the inherited total.
 */
package com.zentezo.nm.component.cmppserver.runTime.counter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * 失败计数，并按失败原因分别计数
 */
@Scope("prototype")
@Component
public class FailCounter extends FailDetailCounter {
	private ConcurrentHashMap<String, FailDetailCounter> detailMap = new ConcurrentHashMap<String, FailDetailCounter>();

	/**
	 * A null detail throws NullPointerException, because ConcurrentHashMap rejects null keys.
	 */
	public void increment(String detail) {
		increment();
		FailDetailCounter counter = detailMap.get(detail);
		if (counter == null) {
			// putIfAbsent followed by get makes concurrent first calls for one reason share a
			// single counter instead of overwriting each other.
			detailMap.putIfAbsent(detail, new FailDetailCounter());
			counter = detailMap.get(detail);
		}
		counter.increment();
	}

	public Map<String, FailDetailCounter> getDetailMap() {
		return detailMap;
	}
}
