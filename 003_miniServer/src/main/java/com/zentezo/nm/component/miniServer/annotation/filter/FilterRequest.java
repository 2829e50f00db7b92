package com.zentezo.nm.component.miniServer.annotation.filter;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 有此注解的方法是用户过滤Request的用的，
 * 注意，一个filter类中只能有一个此注解的方法
 * 必须符合此方法名和参数既返回值要求
 * 
 * 1.方法名随意
 * 2.方法的返回值是void
 * 3.方法的参数是{@link Request}
 * 
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface FilterRequest {

	/**
	 * 对请求过来的url进行过滤的路径匹配模式
	 */
	String pathPattern();
	
}
