/*
 * Supplies what MobileUtil refreshes: the update markers plus the legal prefixes, segments,
 * blacklist and switch entries. MobileUtil treats a null return as nothing loaded and keeps its
 * current data.
 */
package com.zentezo.nm.component.common.mobile.Strategy;

import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.Black;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix.LegalPerfix;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMent;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.switchs.Swithchs;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.update.UpdateTimes;

import java.util.List;

public interface LoadStrategy {
	UpdateTimes getUpdateTimes();
	LegalPerfix loadLegalPerfix();
	List<SegMent> loadSegMents();
	List<Black> loadBlacks();
	List<Swithchs> loadSwithchs();
}
