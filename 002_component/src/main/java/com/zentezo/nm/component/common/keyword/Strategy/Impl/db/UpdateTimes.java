/*
 * Holds the last update marker for keywords, and the getter returns an empty string for null so
 * callers can call equals without a null check.
 */
package com.zentezo.nm.component.common.keyword.Strategy.Impl.db;

public class UpdateTimes {
	public static final String TABLE_NAME_KEYWORD = "common_keyword";
	private String updateKeyWordTime;

	public String getUpdateKeyWordTime() {
		return this.updateKeyWordTime == null ? "" : this.updateKeyWordTime;
	}

	public void setUpdateKeyWordTime(String updateKeyWordTime) {
		this.updateKeyWordTime = updateKeyWordTime;
	}

}
