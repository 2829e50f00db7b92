/*
 * Declares an empty class with no fields or methods.
 */
package com.zentezo.nm.component.commonUtil.log;

public class ReleaseLogger {
}
