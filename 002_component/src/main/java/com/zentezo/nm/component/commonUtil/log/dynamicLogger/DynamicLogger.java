/*
 * Hands out one log4j logger per (name, key) pair, each appending timestamped lines to its own
 * file under logs/name/. The loggers are cached in a static map shared by every instance, so a
 * pair gets one appender however many DynamicLogger objects ask for it.
 */
package com.zentezo.nm.component.commonUtil.log.dynamicLogger;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 按(name, key)动态生成的日志，写到 logs/name/key.log，key为null时用defaultKey
 */
public class DynamicLogger {
	private static ConcurrentHashMap<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

	private String name;
	private String defaultKey;

	public DynamicLogger(String name, String defaultKey) {
		this.name = name;
		this.defaultKey = defaultKey;
	}

	private Logger getLogger(String key) {
		if (key == null) {
			key = defaultKey;
		}
		String loggerName = "DynamicLogger." + name + "." + key;
		// The lock-free get serves the common case. The second get under the lock stops two
		// threads from each attaching a FileAppender to the same log4j logger, which would write
		// every line twice.
		Logger logger = loggers.get(loggerName);
		if (logger == null) {
			synchronized (loggers) {
				logger = loggers.get(loggerName);
				if (logger == null) {
					logger = Logger.getLogger(loggerName);
					logger.setAdditivity(false);
					logger.setLevel(Level.DEBUG);
					try {
						logger.addAppender(new FileAppender(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss,SSS} %m%n"),
								"logs/" + name + "/" + key + ".log", true));
					} catch (IOException e) {
						// 文件不可写时交给上级logger输出
						logger.setAdditivity(true);
						e.printStackTrace();
					}
					loggers.put(loggerName, logger);
				}
			}
		}
		return logger;
	}

	public void debug(String msg) {
		debug(null, msg);
	}

	public void debug(String key, String msg) {
		getLogger(key).debug(msg);
	}

	public void info(String key, String msg) {
		getLogger(key).info(msg);
	}
}
