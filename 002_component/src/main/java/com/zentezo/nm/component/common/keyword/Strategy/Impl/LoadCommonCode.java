/*
 * Supplies keywords from one comma-separated string. Its update stamp is a fresh UpdateTimes with
 * nothing set here, so reload behaviour depends on that type's default.
 */
package com.zentezo.nm.component.common.keyword.Strategy.Impl;

import com.zentezo.nm.component.common.keyword.Strategy.Impl.db.UpdateTimes;
import com.zentezo.nm.component.common.keyword.Strategy.LoadKeyWordStrategy;

import java.util.Arrays;
import java.util.List;

public class LoadCommonCode implements LoadKeyWordStrategy {

	private String keyWords;
	public LoadCommonCode (String keyWords){
		this.keyWords = keyWords;
	}
	@Override
	public List<String> loadKeyWords() {
		return Arrays.asList(keyWords.split(","));
	}

	/* 
	 * 返回空的更新时间
	 */
	@Override
	public UpdateTimes getUpdateTimes() {
		return new UpdateTimes();
	}
	

}
