/*
 * Package-private pair of a Filter instance and the reflected Method to invoke on it, kept
 * together as public fields.
 */
package com.zentezo.nm.component.miniServer.handle;

import com.zentezo.nm.component.miniServer.Filter;

import java.lang.reflect.Method;

/**
 * 放一个映射关系，方便被调用{@link Filter}和被调用的{@link Method}方法放到一起
 */
final class FilterImplMethod {
	public Filter filter;
	public Method method;
	
	public FilterImplMethod(Filter filter, Method method) {
		this.filter = filter;
		this.method = method;
	}
}
