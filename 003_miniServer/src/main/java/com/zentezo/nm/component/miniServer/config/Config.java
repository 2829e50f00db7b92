/*
 * Typed getters over a class-path properties file. Each getter looks up its key and trims the
 * value, falling back to the DefaultDefine default when the key is absent. Values are read on
 * every call rather than cached.
 */
package com.zentezo.nm.component.miniServer.config;

import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;

import java.util.Properties;

/**
 * 服务器配置：先取服务器的配置文件，没有的取{@link DefaultDefine}中的默认值
 */
public class Config {

	private Properties properties;

	public Config(String configPath) {
		properties = ConstantConfig.getProperties(configPath);
		// A missing or unreadable file is not an error; every getter then uses the defaults.
		if (properties == null) {
			properties = new Properties();
		}
	}

	private String get(String key) {
		String value = properties.getProperty(key);
		// Only an absent key falls back. A key that is present but blank yields an empty string.
		return value == null ? DefaultDefine.getDefault(key) : value.trim();
	}

	private int getInt(String key) {
		// A non-numeric value makes parseInt throw NumberFormatException, which reaches the caller
		// of the getter.
		return Integer.parseInt(get(key));
	}

	public int getServerPort() {
		return getInt("serverPort");
	}

	public int getCorePoolSize() {
		return getInt("corePoolSize");
	}

	public int getMaximumPoolSize() {
		return getInt("maximumPoolSize");
	}

	public int getWorkQueueSize() {
		return getInt("workQueueSize");
	}

	public int getSessionExpireSec() {
		return getInt("sessionExpireSec");
	}

	public int getResourceExpireSec() {
		return getInt("resourceExpireSec");
	}

	public String getAbsoluteWebappDir() {
		return get("absoluteWebappDir");
	}

	public String getForbiddenSourcePattern() {
		return get("forbiddenSourcePattern");
	}

	public String getAllowIpsPattern() {
		return get("allowIpsPattern");
	}

	public String getClientEncode() {
		return get("clientEncode");
	}

	public String getServerEncode() {
		return get("serverEncode");
	}

	public String getRenderFactoryClassName() {
		return get("renderFactoryClassName");
	}

	public String getJsonFormatErr() {
		return get("jsonFormatErr");
	}

	public String getAnnotationValueConfigFile() {
		return get("annotationValueConfigFile");
	}

	public int getAccessLogInLine() {
		return getInt("accessLogInLine");
	}

	public String getHttpRespHeaderDefineFile() {
		return get("httpRespHeaderDefineFile");
	}
}
