/*
 * Scans each entry of java.class.path for resources under a base path whose file name matches a
 * regular expression. Directory entries are walked recursively, and jar entries are filtered by a
 * name prefix. Results come back in class-path order, and a resource found in two entries appears
 * twice.
 */
package com.zentezo.nm.component.commonUtil.constants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * 查找类路径(目录和jar)下的资源
 */
public class ClassPathLoader {

	/**
	 * basePath下文件名匹配正则pattern的资源，路径以/开头
	 */
	public static List<String> getPathsFromClassPath(String basePath, String pattern) {
		List<String> result = new ArrayList<String>();
		Pattern p = Pattern.compile(pattern);
		// Strips one leading slash so the base can be joined to a directory and compared with jar
		// entry names, which have no leading slash.
		String base = basePath.startsWith("/") ? basePath.substring(1) : basePath;
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File file = new File(entry);
			if (file.isDirectory()) {
				findInDir(new File(file, base), base, p, result);
			} else if (file.isFile()) {
				findInJar(file, base, p, result);
			}
		}
		return result;
	}

	private static void findInDir(File dir, String path, Pattern p, List<String> result) {
		File[] files = dir.listFiles();
		// listFiles returns null when the base directory does not exist in this class-path entry.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Builds the path relative to the class-path root. For example, base conf and file
			// a.xml give conf/a.xml, and an empty base gives a.xml.
			String child = path.length() == 0 || path.endsWith("/") ? path + f.getName() : path + "/" + f.getName();
			if (f.isDirectory()) {
				findInDir(f, child, p, result);
			} else if (p.matcher(f.getName()).matches()) {
				result.add("/" + child);
			}
		}
	}

	private static void findInJar(File file, String base, Pattern p, List<String> result) {
		try {
			JarFile jar = new JarFile(file);
			try {
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					// Skips directory entries and names outside the base. The test is a plain
					// string prefix, so base conf also accepts config/x.
					if (name.endsWith("/") || !name.startsWith(base)) {
						continue;
					}
					// The pattern is matched against the text after the last slash, the same as
					// f.getName() in the directory walk.
					if (p.matcher(name.substring(name.lastIndexOf('/') + 1)).matches()) {
						result.add("/" + name);
					}
				}
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			// 不是jar文件
		}
	}
}
