/*
 * Backs LoadStrategy with MySQL tables. The constructor builds a connection pool from the given
 * config path, then creates the update-time, legal-prefix, segment, black and switch tables from
 * SQL files and seeds the first two, each in its own try so one failure does not stop the next.
 * Every load method borrows a "mysql" connection, runs a query read from a config SQL file, maps
 * each row to an object and frees the connection before returning. The Db helper is static and
 * shared by all instances, while each instance owns its own pool.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl;

import com.zentezo.nm.component.common.mobile.MobileUtil;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.Black;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix.LegalPerfix;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMent;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.switchs.Swithchs;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.update.UpdateTimes;
import com.zentezo.nm.component.common.mobile.Strategy.LoadStrategy;
import com.zentezo.nm.component.commonUtil.constants.ConstantConfig;
import com.zentezo.nm.component.commonUtil.date.DateUtil;
import com.zentezo.nm.component.commonUtil.db.DBConnectionManager;
import com.zentezo.nm.component.commonUtil.db.Db;
import com.zentezo.nm.component.commonUtil.log.BootLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MySqlLoader implements LoadStrategy {
	/**
	 * 连接池管理对象
	 */
	private DBConnectionManager dBConnectionManager = null;

	/**
	 * Static, so one Db serves every instance; each call is handed the connection it should use.
	 */
	private static Db db = new Db();

	/**
	 * Registered under MobileUtil's name, so this class's query errors are logged in that
	 * category.
	 */
	private static Logger logger = Logger.getLogger(MobileUtil.class);

	private static Logger bootLogger = Logger.getLogger(BootLogger.class);

	/**
	 * 建表并初始化更新时间和合法号段数据 *
	 */
	public MySqlLoader(String jdbcConfigPath) {
		dBConnectionManager = new DBConnectionManager(jdbcConfigPath);

		// One connection serves all five setup steps below and is freed only at the end of the
		// constructor.
		Connection con = dBConnectionManager.getConnection("mysql");
		try {
			// If the create statement throws, the four inserts after it in this try are skipped,
			// so update-time rows are seeded only when the create succeeds; each row gets the
			// current time from DateUtil.
			db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/updateMobile.sql"), null, con);
			bootLogger.debug("create updateMobile");
			db.saveOrUpdateOrDelete("insert common_update_mobile(table_name,update_time) values ('common_mobile_black',?)", new Object[] { DateUtil.getCurDateTime() }, con);
			db.saveOrUpdateOrDelete("insert common_update_mobile(table_name,update_time) values ('common_mobile_legalperfix',?)", new Object[] { DateUtil.getCurDateTime() }, con);
			db.saveOrUpdateOrDelete("insert common_update_mobile(table_name,update_time) values ('common_mobile_segment',?)", new Object[] { DateUtil.getCurDateTime() }, con);
			db.saveOrUpdateOrDelete("insert common_update_mobile(table_name,update_time) values ('common_mobile_switch',?)", new Object[] { DateUtil.getCurDateTime() }, con);
			bootLogger.debug("init updateMobile");
		} catch (Exception e) {
			// A message containing "already exists" is treated as a normal restart and logged at
			// debug; any other failure is logged as an error and setup carries on with the next
			// table.
			if (e.toString().indexOf("already exists") != -1) {
				bootLogger.debug("exist update");
			} else {
				bootLogger.error(e);
				e.printStackTrace();
			}
		}

		try {
			db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/legalperfix.sql"), null, con);
			bootLogger.debug("create legalperfix");

			// The four lists are stored comma-joined in one row; loadLegalPerfix splits each
			// column back on commas, so "13,14,15,18" becomes four entries.
			String perfix_legal_mobile = "13,14,15,18";
			String perfix_legal_cmcc_mobile = "134,135,136,137,138,139,147,150,151,152,157,158,159,178,182,183,187,188";
			String perfix_legal_ctcc_mobile = "133,153,177,180,189,181";
			String perfix_legal_cucc_mobile = "130,131,132,145,155,156,176,185,186";
			db.saveOrUpdateOrDelete("insert common_mobile_legalperfix(mobile,cmcc_mobile,ctcc_mobile,cucc_mobile) values (?,?,?,?)",
					new Object[] { perfix_legal_mobile, perfix_legal_cmcc_mobile, perfix_legal_ctcc_mobile, perfix_legal_cucc_mobile }, con);
			bootLogger.debug("init legalperfix");

		} catch (Exception e) {
			if (e.toString().indexOf("already exists") != -1) {
				bootLogger.debug("exist legalperfix");
			} else {
				bootLogger.error(e);
				e.printStackTrace();
			}
		}

		try {
			// The segment, black and switch tables are only created here, not seeded.
			db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/segment.sql"), null, con);
			bootLogger.debug("create segment");
		} catch (Exception e) {
			if (e.toString().indexOf("already exists") != -1) {
				bootLogger.debug("exist segment");
			} else {
				bootLogger.error(e);
				e.printStackTrace();
			}
		}

		try {
			db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/black.sql"), null, con);
			bootLogger.debug("create black");

		} catch (Exception e) {
			if (e.toString().indexOf("already exists") != -1) {
				bootLogger.debug("exist black");
			} else {
				bootLogger.error(e);
				e.printStackTrace();
			}
		}

		try {
			db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/switch.sql"), null, con);
			bootLogger.debug("create switch");
		} catch (Exception e) {
			if (e.toString().indexOf("already exists") != -1) {
				bootLogger.debug("exist switch");
			} else {
				logger.error(e);
				e.printStackTrace();
			}

		}

		dBConnectionManager.freeConnection("mysql", con);

	}

	@Override
	public UpdateTimes getUpdateTimes() {
		UpdateTimes updateTimes = new UpdateTimes();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String, Object>> result = null;
		try {
			// A query failure returns null rather than an empty UpdateTimes, after the connection
			// is freed.
			result = db.query(ConstantConfig.getContentValue("config/sql/query/updateMobile.sql"), null, con);
		} catch (SQLException e) {
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql", con);
			return null;
		}

		// Rows are matched on table_name, which must be non-null; unknown names are ignored, and
		// if a name repeats, the later row's update_time overwrites the earlier one.
		for (Map<String, Object> map : result) {
			if (((String) map.get("table_name")).equals("common_mobile_black")) {
				updateTimes.setUpdateBlackTime((String) map.get("update_time"));
			}

			if (((String) map.get("table_name")).equals("common_mobile_legalperfix")) {
				updateTimes.setUpdateLegalPerfixTime((String) map.get("update_time"));
			}

			if (((String) map.get("table_name")).equals("common_mobile_segment")) {
				updateTimes.setUpdateSegmentTime((String) map.get("update_time"));
			}

			if (((String) map.get("table_name")).equals("common_mobile_switch")) {
				updateTimes.setUpdateSwitchTime((String) map.get("update_time"));
			}

		}
		dBConnectionManager.freeConnection("mysql", con);

		return updateTimes;
	}

	@Override
	public List<SegMent> loadSegMents() {
		List<SegMent> list = new ArrayList<SegMent>();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String, Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/segment.sql"), null, con);
		} catch (SQLException e) {
			logger.error(e);
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql", con);
			// On failure the method returns null, whereas a query with no rows yields an empty
			// list, so callers can tell the two apart; the other load methods follow the same
			// pattern.
			return null;
		}

		// One SegMent is built per row, in the order the query returns the rows.
		for (Map<String, Object> map : result) {
			SegMent segMent = new SegMent((String) map.get("segment"), (String) map.get("province"), (String) map.get("province_code"), (String) map.get("city"), (String) map.get("city_code"), (String) map.get("mmsc_id"));
			list.add(segMent);
		}
		dBConnectionManager.freeConnection("mysql", con);
		return list;
	}

	@Override
	public List<Black> loadBlacks() {
		List<Black> list = new ArrayList<Black>();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String, Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/black.sql"), null, con);
		} catch (SQLException e) {
			logger.error(e);
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql", con);
			return null;
		}

		for (Map<String, Object> map : result) {
			Black black = new Black((String) map.get("terminal"), (String) map.get("desc"));
			list.add(black);
		}
		dBConnectionManager.freeConnection("mysql", con);
		return list;
	}

	@Override
	public List<Swithchs> loadSwithchs() {
		List<Swithchs> list = new ArrayList<Swithchs>();
		Connection con = dBConnectionManager.getConnection("mysql");

		List<Map<String, Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/switch.sql"), null, con);
		} catch (SQLException e) {
			logger.error(e);
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql", con);
			return null;
		}

		for (Map<String, Object> map : result) {
			// The type column must come back as an Integer object, or the cast throws
			// ClassCastException.
			Swithchs swithchs = new Swithchs((String) map.get("terminal"), (Integer) map.get("type"));
			list.add(swithchs);
		}
		dBConnectionManager.freeConnection("mysql", con);
		return list;
	}

	@Override
	public LegalPerfix loadLegalPerfix() {
		LegalPerfix legalPerfix = new LegalPerfix();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String, Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/legalperfix.sql"), null, con);
		} catch (SQLException e) {
			logger.error(e);
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql", con);
			return null;
		}

		// Each row overwrites all four arrays, so with several rows the last one wins; with no
		// rows none of the setters run and the object keeps its defaults. Every column must be
		// non-null, since split is called on it.
		for (Map<String, Object> map : result) {
			legalPerfix.setPerfix_legal_mobile(((String) map.get("mobile")).split(","));
			legalPerfix.setPerfix_legal_cmcc_mobile(((String) map.get("cmcc_mobile")).split(","));
			legalPerfix.setPerfix_legal_ctcc_mobile(((String) map.get("ctcc_mobile")).split(","));
			legalPerfix.setPerfix_legal_cucc_mobile(((String) map.get("cucc_mobile")).split(","));
		}
		dBConnectionManager.freeConnection("mysql", con);
		return legalPerfix;
	}

}
