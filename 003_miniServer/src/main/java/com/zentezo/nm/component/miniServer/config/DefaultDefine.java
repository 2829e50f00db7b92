/*
 * Holds the server's default settings, loaded once at class initialisation from one properties
 * file on a fixed path, and returns them by key. The static block copies a fixed list of 17 named
 * entries into a private map. getDefault is the only reader and throws for any key outside that
 * list, so a caller asking for an unknown default fails at first use instead of getting null back.
 */
package com.zentezo.nm.component.miniServer.config;

import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 集中配置默认值
 */
public class DefaultDefine {
    
	/**
	 * Written only by the static block below and only read afterwards; JVM class initialisation
	 * makes those writes visible to every thread.
	 */
	private final static Map<String,String> defaultConfig = new HashMap<String, String>();
	
	/**
	 * 配置默认值的配置文件路径
	 */
	private static final String configDefaultPath = "config/properties/configDefault.properties";
	
	static{
		// Each line stores the property of the same name; if any lookup throws here, the class
		// fails to initialise and every later use of DefaultDefine fails too.
		defaultConfig.put("serverPort", ConstantConfig.getPropertiesValue(configDefaultPath, "serverPort"));
		defaultConfig.put("corePoolSize",ConstantConfig.getPropertiesValue(configDefaultPath, "corePoolSize"));
		defaultConfig.put("maximumPoolSize", ConstantConfig.getPropertiesValue(configDefaultPath, "maximumPoolSize"));
		defaultConfig.put("workQueueSize", ConstantConfig.getPropertiesValue(configDefaultPath, "workQueueSize"));
		defaultConfig.put("sessionExpireSec", ConstantConfig.getPropertiesValue(configDefaultPath, "sessionExpireSec"));
		defaultConfig.put("resourceExpireSec", ConstantConfig.getPropertiesValue(configDefaultPath, "resourceExpireSec"));
		defaultConfig.put("absoluteWebappDir", ConstantConfig.getPropertiesValue(configDefaultPath, "absoluteWebappDir"));
		defaultConfig.put("forbiddenSourcePattern", ConstantConfig.getPropertiesValue(configDefaultPath, "forbiddenSourcePattern"));
		defaultConfig.put("allowIpsPattern", ConstantConfig.getPropertiesValue(configDefaultPath, "allowIpsPattern"));
		defaultConfig.put("adminAllowIpsPattern", ConstantConfig.getPropertiesValue(configDefaultPath, "adminAllowIpsPattern"));
		defaultConfig.put("clientEncode", ConstantConfig.getPropertiesValue(configDefaultPath, "clientEncode"));
		defaultConfig.put("serverEncode", ConstantConfig.getPropertiesValue(configDefaultPath, "serverEncode"));
		defaultConfig.put("renderFactoryClassName", ConstantConfig.getPropertiesValue(configDefaultPath, "renderFactoryClassName"));
		defaultConfig.put("jsonFormatErr", ConstantConfig.getPropertiesValue(configDefaultPath, "jsonFormatErr"));
		defaultConfig.put("annotationValueConfigFile",ConstantConfig.getPropertiesValue(configDefaultPath, "annotationValueConfigFile"));
		defaultConfig.put("accessLogInLine",ConstantConfig.getPropertiesValue(configDefaultPath, "accessLogInLine"));
		defaultConfig.put("httpRespHeaderDefineFile", ConstantConfig.getPropertiesValue(configDefaultPath, "httpRespHeaderDefineFile"));
	}
	
	/**
	 * 根据key获取对应的默认值
	 * @param key
	 * @return
	 */
	public static final String getDefault(String key){
		// The test is containsKey, not a null check: a listed key whose loaded value is null
		// returns null, while an unlisted key such as "port" reaches the exception.
		if(defaultConfig.containsKey(key)){
			return defaultConfig.get(key);
		}else{
			throw new RuntimeException("can not get default value by key = "+key);
		}
	}
	
	
}
