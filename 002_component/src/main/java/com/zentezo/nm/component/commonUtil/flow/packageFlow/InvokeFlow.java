/*
 * Declares one method that takes a Flowable and returns a boolean result.
 */
package com.zentezo.nm.component.commonUtil.flow.packageFlow;


public interface InvokeFlow {
	
	public boolean invoke(Flowable flowable);

}
