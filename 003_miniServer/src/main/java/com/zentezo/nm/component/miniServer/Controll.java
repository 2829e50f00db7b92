package com.zentezo.nm.component.miniServer;

/**
 * 用来标识这是一个处理url请求的类
 */
public interface Controll{
}
