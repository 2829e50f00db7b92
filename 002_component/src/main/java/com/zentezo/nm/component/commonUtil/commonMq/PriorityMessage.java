/*
 * Declares a serializable message that reports an integer priority.
 */
package com.zentezo.nm.component.commonUtil.commonMq;

import java.io.Serializable;

public interface PriorityMessage extends Serializable{
	
    int getPriority();
}
