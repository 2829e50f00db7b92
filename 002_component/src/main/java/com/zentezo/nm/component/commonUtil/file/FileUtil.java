/*
 * Maps a class-path resource to a File when it lives on the file system. A resource inside a jar
 * has a jar: URL, so it gives null.
 */
package com.zentezo.nm.component.commonUtil.file;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class FileUtil {

	/**
	 * 类路径下资源对应的文件，不存在(或不在文件系统中)时返回null
	 */
	public static File getFileFromClassPath(String path) {
		URL url = Thread.currentThread().getContextClassLoader().getResource(path);
		if (url == null || !"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return null;
		}
	}
}
