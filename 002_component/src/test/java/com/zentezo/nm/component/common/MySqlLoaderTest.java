/*
 * Runs the keyword and mobile MySQL loaders against a live database and checks what KeyWordUtil
 * and MobileUtil report. Each test drops the tables, builds the loader, inserts rows, then runs
 * the checks. The inserts need the tables that were just dropped, so they rely on building the
 * loader first; moving an insert before the constructor changes what the test depends on.
 */
package com.zentezo.nm.component.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentezo.nm.component.common.keyword.KeyWordUtil;
import com.zentezo.nm.component.common.mobile.MobileUtil;
import com.zentezo.nm.component.commonUtil.db.DBConnectionManager;
import com.zentezo.nm.component.commonUtil.db.Db;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/**
 * 需要MariaDB/MySQL：localhost:3306，库test，用户root，空密码(jdbc.properties)
 */
public class MySqlLoaderTest {
	private static final String JDBC = "jdbc.properties";
	private DBConnectionManager manager = new DBConnectionManager(JDBC);
	private Db db = new Db();

	/**
	 * Runs each statement in turn on one connection taken from the pool named mysql, then hands it
	 * back with freeConnection.
	 */
	private void execute(String... sqls) throws SQLException {
		Connection con = manager.getConnection("mysql");
		for (String sql : sqls) {
			db.saveOrUpdateOrDelete(sql, null, con);
		}
		manager.freeConnection("mysql", con);
	}

	@Test
	public void keywordsFromMySql() throws Exception {
		execute("DROP TABLE IF EXISTS common_update_keyword", "DROP TABLE IF EXISTS common_keyword");
		com.zentezo.nm.component.common.keyword.Strategy.Impl.MySqlLoader loader =
				new com.zentezo.nm.component.common.keyword.Strategy.Impl.MySqlLoader(JDBC);
		execute("INSERT INTO common_keyword(keyword) VALUES ('forbidden')");
		KeyWordUtil keyWordUtil = new KeyWordUtil(loader);
		try {
			assertEquals("forbidden", keyWordUtil.check("a forbidden word").getKeyword());
			// check reports the 0-based start of the match: "forbidden" begins at index 2 of "a
			// forbidden word".
			assertEquals(2, keyWordUtil.check("a forbidden word").getIndex());
		} finally {
			keyWordUtil.release();
		}
	}

	@Test
	public void mobileRulesFromMySql() throws Exception {
		execute("DROP TABLE IF EXISTS common_update_mobile", "DROP TABLE IF EXISTS common_mobile_legalperfix",
				"DROP TABLE IF EXISTS common_mobile_segment", "DROP TABLE IF EXISTS common_mobile_black",
				"DROP TABLE IF EXISTS common_mobile_switch");
		com.zentezo.nm.component.common.mobile.Strategy.Impl.MySqlLoader loader =
				new com.zentezo.nm.component.common.mobile.Strategy.Impl.MySqlLoader(JDBC);
		execute("INSERT INTO common_mobile_switch(terminal, type) VALUES ('13800000001', 2)",
				"INSERT INTO common_mobile_segment VALUES ('1380000', '北京', '010', '北京', '010', 'mmsc1')",
				"INSERT INTO common_mobile_black(terminal, `desc`) VALUES ('13800000002', 'complaint')");
		MobileUtil mobileUtil = new MobileUtil(loader);
		try {
			// By prefix, 138 maps to CMCC, 133 to CTCC and 130 to CUCC. The switch row of type 2
			// moves 13800000001 to CUCC, so a switch entry overrides its prefix.
			assertEquals(MobileUtil.Type.CMCC, mobileUtil.getType("13800000000"));
			assertEquals(MobileUtil.Type.CTCC, mobileUtil.getType("13300000000"));
			assertEquals(MobileUtil.Type.CUCC, mobileUtil.getType("13000000000"));
			assertEquals(MobileUtil.Type.CUCC, mobileUtil.getType("13800000001"));
			assertEquals("1380000", mobileUtil.getSegMent("1380000").getSegment());
			// True for the listed terminal with its stored description; false for a terminal that
			// has no black row.
			assertTrue(mobileUtil.isBlackDesc("13800000002", "complaint"));
			assertFalse(mobileUtil.isBlackDesc("13800000000", "complaint"));
		} finally {
			// release sits in finally so the util is shut down even when an assertion fails.
			mobileUtil.release();
		}
	}
}
