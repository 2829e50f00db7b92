/*
 * Groups four table-name constants with four last-update time strings named after the same tables.
 * Times are stored as given, but each getter turns null into an empty string, so callers can
 * compare or concatenate them without null checks; toString gives compact JSON through fastjson.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.update;

import com.alibaba.fastjson.JSON;

public class UpdateTimes {
	
	public static final String TABLE_NAME_SEGMENT = "common_mobile_segment";

	public static final String TABLE_NAME_SWITCH = "common_mobile_switch";
	
	public static final String TABLE_NAME_LEGALPERFIX = "common_mobile_legalperfix";
	
	public static final String TABLE_NAME_BLACK = "common_mobile_black";
	
	private String updateBlackTime;
	
	private String updateSegmentTime;

	private String updateSwitchTime;

	private String updateLegalPerfixTime;

	/**
	 * Returns "" rather than null until a time has been set, and the other three getters behave
	 * the same way.
	 */
	public String getUpdateBlackTime() {
		return updateBlackTime == null ? "" : updateBlackTime;
	}

	public void setUpdateBlackTime(String updateBlackTime) {
		this.updateBlackTime = updateBlackTime;
	}

	public String getUpdateSegmentTime() {
		return updateSegmentTime == null ? "" : updateSegmentTime;
	}

	public void setUpdateSegmentTime(String updateSegmentTime) {
		this.updateSegmentTime = updateSegmentTime;
	}

	public String getUpdateSwitchTime() {
		return updateSwitchTime == null ? "" : updateSwitchTime;
	}

	public void setUpdateSwitchTime(String updateSwitchTime) {
		this.updateSwitchTime = updateSwitchTime;
	}

	public String getUpdateLegalPerfixTime() {
		return updateLegalPerfixTime == null ? "" : updateLegalPerfixTime;
	}

	public void setUpdateLegalPerfixTime(String updateLegalPerfixTime) {
		this.updateLegalPerfixTime = updateLegalPerfixTime;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this, false);
	}
	
}
