/*
 * Runs parameterised SQL on a Connection supplied by the caller, binding params in order to the ?
 * placeholders. The statement is closed in finally, but the connection is left open for the caller
 * to manage.
 */
package com.zentezo.nm.component.commonUtil.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {

	private PreparedStatement prepare(String sql, Object[] params, Connection con) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters start at 1, so params[0] fills the first placeholder. A null
				// params array binds nothing.
				ps.setObject(i + 1, params[i]);
			}
		}
		return ps;
	}

	/**
	 * 执行增删改，返回影响的行数
	 */
	public int saveOrUpdateOrDelete(String sql, Object[] params, Connection con) throws SQLException {
		PreparedStatement ps = prepare(sql, params, con);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * 查询，每行一个以列标签为key的map
	 */
	public List<Map<String, Object>> query(String sql, Object[] params, Connection con) throws SQLException {
		PreparedStatement ps = prepare(sql, params, con);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Keys are column labels, so a SELECT alias becomes the key. Two columns with
					// the same label keep only the last value.
					row.put(meta.getColumnLabel(i), rs.getObject(i));
				}
				result.add(row);
			}
			rs.close();
			return result;
		} finally {
			ps.close();
		}
	}
}
