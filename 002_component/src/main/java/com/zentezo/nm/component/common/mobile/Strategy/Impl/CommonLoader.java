/*
 * Supplies LoadStrategy data without a database: getUpdateTimes hands back a freshly built
 * UpdateTimes, and loadLegalPerfix fills a LegalPerfix by splitting two comma-separated constant
 * lists into arrays.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl;

import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.Black;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix.LegalPerfix;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMent;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.switchs.Swithchs;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.update.UpdateTimes;
import com.zentezo.nm.component.common.mobile.Strategy.LoadStrategy;

import java.util.List;

public class CommonLoader implements LoadStrategy{
	@Override
	public UpdateTimes getUpdateTimes() {
		return new UpdateTimes();
	}

	@Override
	public List<SegMent> loadSegMents() {
		return null;
	}

	@Override
	public List<Black> loadBlacks() {
		return null;
	}

	@Override
	public List<Swithchs> loadSwithchs() {
		return null;
	}
	/**
	 * Split on commas in loadLegalPerfix into 18 three-digit entries, from "134" to "188"; the
	 * general list below splits into 4 two-digit entries.
	 */
	private final String perfix_legal_cmcc_mobile = "134,135,136,137,138,139,147,150,151,152,157,158,159,178,182,183,187,188";
	private final String perfix_legal_mobile ="13,14,15,18";
	@Override
	public LegalPerfix loadLegalPerfix() {
		LegalPerfix legalPerfix = new LegalPerfix();
		legalPerfix.setPerfix_legal_mobile(perfix_legal_mobile.split(","));
		legalPerfix.setPerfix_legal_cmcc_mobile(perfix_legal_cmcc_mobile.split(","));
		return legalPerfix;
	}

}
