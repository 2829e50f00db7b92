/*
 * Loads keywords and their change stamp from MySQL through a named connection pool. The
 * constructor creates the keyword and stamp tables from SQL resources and seeds a stamp row for
 * common_keyword. Later, getUpdateTimes reads that row's time and loadKeyWords reads the keyword
 * column of each row. Each method takes a pooled connection and frees it before returning,
 * including on query failure.
 */
package com.zentezo.nm.component.common.keyword.Strategy.Impl;

import com.zentezo.nm.component.common.keyword.KeyWordUtil;
import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;
import com.zentezo.nm.component.common.keyword.Strategy.LoadKeyWordStrategy;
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

public class MySqlLoader implements LoadKeyWordStrategy {
	private DBConnectionManager dBConnectionManager = null;
	private static Db db = new Db();
	private static Logger logger = Logger.getLogger(KeyWordUtil.class);
	private static Logger bootLogger = Logger.getLogger(BootLogger.class);
	
	public MySqlLoader(String jdbcConfigPath){
		 dBConnectionManager = new DBConnectionManager(jdbcConfigPath);
		 
		 Connection con = dBConnectionManager.getConnection("mysql");
		 try {
				// The seed insert shares this try, so when the stamp table already exists the
				// insert is skipped and the existing row is kept.
				db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/updateKeyWord.sql"),null,con);
				bootLogger.debug("create updateKeyWord");
				db.saveOrUpdateOrDelete("insert common_update_keyword(table_name,update_time) values ('common_keyword',?)",
						new Object[]{DateUtil.getCurDateTime()},con);
				bootLogger.debug("init updateKeyWord");
			} catch (Exception e) {
				// An error whose text says the table already exists counts as normal startup;
				// anything else is logged.
				if(e.toString().indexOf("already exists")!=-1){
					bootLogger.debug("exist update");
				}else{
					bootLogger.error(e);
					e.printStackTrace();
				}
			}
			try {
				db.saveOrUpdateOrDelete(ConstantConfig.getContentValue("config/sql/create/keyword.sql"),null,con);
				bootLogger.debug("create keyword");
			} catch (Exception e) {
				if(e.toString().indexOf("already exists")!=-1){
					bootLogger.debug("exist keyword");
				}else{
					bootLogger.error(e);
					e.printStackTrace();
				}
			}
		 dBConnectionManager.freeConnection("mysql",con);
	}
	
	@Override
	public UpdateTimes getUpdateTimes() {
		UpdateTimes updateTimes = new UpdateTimes();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String,Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/updateKeyWord.sql"),null,con);
		} catch (SQLException e) {
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql",con);
			// Null makes KeyWordUtil skip this cycle and keep the current keywords.
			return null;
		}
		for(Map<String, Object> map : result){
			// Only the common_keyword row sets the stamp; update_time must come back as a String
			// or the cast fails.
			if(((String)map.get("table_name")).equals("common_keyword")){
				updateTimes.setUpdateKeyWordTime((String)map.get("update_time"));
			}
		}
		dBConnectionManager.freeConnection("mysql",con);
		return updateTimes;
	}
	
	@Override
	public List<String> loadKeyWords() {
		List<String> list = new ArrayList<String>();
		Connection con = dBConnectionManager.getConnection("mysql");
		List<Map<String,Object>> result = null;
		try {
			result = db.query(ConstantConfig.getContentValue("config/sql/query/keyword.sql"),null,con);
		} catch (SQLException e) {
			logger.error(e);
			e.printStackTrace();
			dBConnectionManager.freeConnection("mysql",con);
			// A null list makes the rebuild loop throw, so KeyWordUtil restores the old trie and
			// clears its stamp to retry.
			return null;
		}
		for(Map<String, Object> map : result){
			list.add((String)map.get("keyword"));
		}
		dBConnectionManager.freeConnection("mysql",con);
		return list;
	}

}
