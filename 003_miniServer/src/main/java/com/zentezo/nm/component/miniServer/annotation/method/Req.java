package com.zentezo.nm.component.miniServer.annotation.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接收HTTP请求参数
 * 对应HTTP请求的GET，Post
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Req {
	/**
	 * 默认为空，空表示整个参数map
	 * 不为空，表示取map中为key=v
	 * 
	 * 如果为基础类型（Integer，Double，String）,会进行相应的转化
	 * 如果为自定义的对象类型，必须构造函数：
	 * {@link ObjectTranslatorMapImpl#addObjectTranslator(java.util.Map, Class)}
	 * 
	 * @see ObjectTranslatorMapImpl#addObjectTranslator(java.util.Map, Class)
	 */
	public String key() default "";
}
