/*
 * Runtime-retained parameter annotation read by reflection; its single element groupIndex picks
 * which URL pattern group to cut from.
 */
package com.zentezo.nm.component.miniServer.annotation.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 业务url按照配置好的url规则分组，这个参数是用定义从哪组开始截取
 * 必须是Controll类按照，请求路径RequestPath请求路径<br/>
 * 必须是该Contorl的路径匹配模式的组数以下，否则会造成异常<br>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Path {
	/**
	 * Leaving groupIndex out at the use site yields 0.
	 */
	public int groupIndex() default 0;
}
