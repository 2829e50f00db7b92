/*
 * Loads class-path resources through the thread's context class loader and returns them as UTF-8
 * text or as Properties. The private read method does the loading for both. Each public method
 * returns null for a missing resource or an I/O error. Nothing is cached, so every call reads the
 * resource again.
 */
package com.zentezo.nm.component.commonUtil.constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 读取类路径下的配置文件
 */
public class ConstantConfig {

	/**
	 * 类路径下文件的字节，不存在时返回null
	 */
	private static byte[] read(String path) {
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 类路径下文件的内容(UTF-8)，不存在时返回null
	 */
	public static String getContentValue(String path) {
		byte[] bytes = read(path);
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * 类路径下的properties文件(UTF-8)，不存在时返回null
	 */
	public static Properties getProperties(String path) {
		byte[] bytes = read(path);
		if (bytes == null) {
			return null;
		}
		Properties properties = new Properties();
		try {
			// Decoding as UTF-8 through a Reader replaces the ISO-8859-1 default of
			// Properties.load(InputStream), so non-Latin values load as written.
			properties.load(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
			return properties;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * properties文件中key对应的值，不存在时返回null
	 */
	public static String getPropertiesValue(String path, String key) {
		Properties properties = getProperties(path);
		return properties == null ? null : properties.getProperty(key);
	}
}
