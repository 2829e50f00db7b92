/*
 * Runtime-retained parameter annotation whose required key names the HTTP header value to read,
 * visible to reflection.
 */
package com.zentezo.nm.component.miniServer.annotation.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取http头部中的某个值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Header {
	String key();
}
