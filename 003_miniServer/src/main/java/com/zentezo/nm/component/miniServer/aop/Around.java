package com.zentezo.nm.component.miniServer.aop;

import com.zentezo.nm.component.miniServer.Controll;

import java.lang.reflect.Method;

/**
 * 面向切面编程的接口
 */
public interface Around {
	
	/**
	 * 方法执行前执行
	 * 
	 * @param controllObj 被调用的控制类
	 * @param method 被调用的方法
	 * @param args 参数
	 */
	public void before(Controll controllObj,
			Method method,
			Object[] args);
	
	/**
	 * 方法执行后执行
	 * 
	 * @param controllObj 被调用的控制类
	 * @param method 被调用的方法
	 * @param args 参数
	 * @param returnBackObj 方法返回值
	 */
	public void after(Controll controllObj,
			Method method,
			Object[] args,
			Object returnBackObj);
}
