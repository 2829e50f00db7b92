/*
 * Holds four arrays of legal mobile prefix strings: one general array and three named cmcc, ctcc
 * and cucc. They are set and read through plain getters and setters, and toString renders the
 * object as compact JSON through fastjson.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix;

import com.alibaba.fastjson.JSON;

public class LegalPerfix {

	private String[] perfix_legal_mobile;

	private String[] perfix_legal_cmcc_mobile;

	private String[] perfix_legal_ctcc_mobile;

	private String[] perfix_legal_cucc_mobile;

	/**
	 * The getters and setters pass arrays by reference without copying, so changing a returned
	 * array changes this object's state.
	 */
	public String[] getPerfix_legal_mobile() {
		return perfix_legal_mobile;
	}

	public void setPerfix_legal_mobile(String[] perfix_legal_mobile) {
		this.perfix_legal_mobile = perfix_legal_mobile;
	}

	public String[] getPerfix_legal_cmcc_mobile() {
		return perfix_legal_cmcc_mobile;
	}

	public void setPerfix_legal_cmcc_mobile(String[] perfix_legal_cmcc_mobile) {
		this.perfix_legal_cmcc_mobile = perfix_legal_cmcc_mobile;
	}

	public String[] getPerfix_legal_ctcc_mobile() {
		return perfix_legal_ctcc_mobile;
	}

	public void setPerfix_legal_ctcc_mobile(String[] perfix_legal_ctcc_mobile) {
		this.perfix_legal_ctcc_mobile = perfix_legal_ctcc_mobile;
	}

	public String[] getPerfix_legal_cucc_mobile() {
		return perfix_legal_cucc_mobile;
	}

	public void setPerfix_legal_cucc_mobile(String[] perfix_legal_cucc_mobile) {
		this.perfix_legal_cucc_mobile = perfix_legal_cucc_mobile;
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this, false);
	}

}
