/*
 * Declares an int flowTimes count and a split into a Flowable array for a given int remain.
 */
package com.zentezo.nm.component.commonUtil.flow.packageFlow;

public interface Flowable {

	public int flowTimes();
	
	public Flowable[] splitForRemain(int remain);
}
