/*
 * Source of keywords plus a change stamp that KeyWordUtil compares to decide on reloading.
 */
package com.zentezo.nm.component.common.keyword.Strategy;

import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;

import java.util.List;

public interface LoadKeyWordStrategy {
	
	public List<String> loadKeyWords();
	
	public UpdateTimes getUpdateTimes();
	
}
