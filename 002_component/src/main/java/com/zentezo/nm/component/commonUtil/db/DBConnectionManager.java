/*
 * Hands out JDBC connections per named pool, reading driver, url, user and password from the
 * properties file given at construction. Released connections go into a per-pool list and are
 * reused first. A new connection is opened through DriverManager only when no stored one is still
 * open. Both methods synchronize on the manager, so threads can share one instance.
 */
package com.zentezo.nm.component.commonUtil.db;

import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 连接池管理：按池名读取类路径下jdbc配置的 池名.driver, 池名.url, 池名.user, 池名.password，
 * 释放的连接保留下来复用
 */
public class DBConnectionManager {
	private static Logger logger = Logger.getLogger(DBConnectionManager.class);

	private Properties properties;

	private Map<String, LinkedList<Connection>> freeConnections = new HashMap<String, LinkedList<Connection>>();

	public DBConnectionManager(String jdbcConfigPath) {
		properties = ConstantConfig.getProperties(jdbcConfigPath);
		if (properties == null) {
			throw new IllegalArgumentException("jdbc config not found: " + jdbcConfigPath);
		}
	}

	/**
	 * 取一个连接，有空闲连接时复用，失败返回null
	 */
	public synchronized Connection getConnection(String pool) {
		LinkedList<Connection> free = freeConnections.get(pool);
		// Stored connections found closed, or whose isClosed check throws, are dropped, and the
		// next stored connection is tried.
		while (free != null && !free.isEmpty()) {
			Connection con = free.removeFirst();
			try {
				if (!con.isClosed()) {
					return con;
				}
			} catch (SQLException e) {
				logger.error(e);
			}
		}
		try {
			// Loading the driver class registers it with DriverManager. A missing key or a failed
			// connect is logged and gives null.
			Class.forName(properties.getProperty(pool + ".driver"));
			return DriverManager.getConnection(properties.getProperty(pool + ".url"),
					properties.getProperty(pool + ".user"), properties.getProperty(pool + ".password"));
		} catch (Exception e) {
			logger.error("get connection of " + pool + " failed", e);
			return null;
		}
	}

	/**
	 * 释放连接，放回空闲连接中
	 */
	public synchronized void freeConnection(String pool, Connection con) {
		if (con == null) {
			return;
		}
		LinkedList<Connection> free = freeConnections.get(pool);
		// A pool's list is created on first release, so getConnection before any release goes
		// straight to DriverManager.
		if (free == null) {
			free = new LinkedList<Connection>();
			freeConnections.put(pool, free);
		}
		free.addLast(con);
	}
}
