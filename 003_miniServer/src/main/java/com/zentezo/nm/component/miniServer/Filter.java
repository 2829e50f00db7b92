package com.zentezo.nm.component.miniServer;

/**
 * 通过filter对参数进行过滤
 * 要提供{@link FilterRequest}标识的方法
 */
public interface Filter{
}
