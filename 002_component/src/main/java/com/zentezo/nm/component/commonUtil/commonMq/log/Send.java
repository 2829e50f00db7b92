/*
 * Declares an empty class with no fields or methods.
 */
package com.zentezo.nm.component.commonUtil.commonMq.log;

public class Send {
	

}
