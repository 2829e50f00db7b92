/*
 * Checks MobileUtil with the built-in CommonLoader: number validation, carrier type by prefix, and
 * grouping a comma list by carrier. It also checks how the lookups behave when no legal prefixes
 * are loaded.
 */
package com.zentezo.nm.component.common.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zentezo.nm.component.common.mobile.Strategy.Impl.CommonLoader;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.legalPerfix.LegalPerfix;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MobileUtilTest {

	@Test
	public void commonLoaderRules() {
		MobileUtil mobileUtil = new MobileUtil(new CommonLoader());
		try {
			assertTrue(mobileUtil.isLegalMobile("13800138000"));
			// The 86 and +86 country prefixes are accepted before an 11-digit number. A letter, 10
			// digits, or the 128 prefix is rejected.
			assertTrue(mobileUtil.isLegalMobile("8613800138000"));
			assertTrue(mobileUtil.isLegalMobile("+8613800138000"));
			assertFalse(mobileUtil.isLegalMobile("1380013800a"));
			assertFalse(mobileUtil.isLegalMobile("1380013800"));
			assertFalse(mobileUtil.isLegalMobile("12800138000"));

			assertEquals(MobileUtil.Type.CMCC, mobileUtil.getType("13800138000"));
			assertEquals(MobileUtil.Type.CMCC, mobileUtil.getType("+8613800138000"));
			// 153、156不是移动的号段
			assertNotEquals(MobileUtil.Type.CMCC, mobileUtil.getType("15300000000"));
			assertNotEquals(MobileUtil.Type.CMCC, mobileUtil.getType("15600000000"));
			// "138" is too short for a full number, so the type is null rather than an exception.
			assertNull(mobileUtil.getType("138"));

			Map<MobileUtil.Type, List<String>> map = mobileUtil.getTypeMap("13800138000,13900139000");
			assertEquals(Arrays.asList("13800138000", "13900139000"), map.get(MobileUtil.Type.CMCC));
			// One invalid number in the list makes the whole map null, rather than dropping that
			// number.
			assertNull(mobileUtil.getTypeMap("13800138000,1"));
		} finally {
			mobileUtil.release();
		}
	}

	@Test
	public void nothingLoaded() {
		// With loadLegalPerfix returning null, every lookup below returns false or null instead of
		// throwing.
		MobileUtil mobileUtil = new MobileUtil(new CommonLoader() {
			@Override
			public LegalPerfix loadLegalPerfix() {
				return null;
			}
		});
		try {
			assertFalse(mobileUtil.isLegalMobile("13800138000"));
			assertNull(mobileUtil.getType("13800138000"));
			assertNull(mobileUtil.getSegMent("1380013"));
			assertFalse(mobileUtil.isBlackDesc("13800138000", "complaint"));
		} finally {
			mobileUtil.release();
		}
	}
}
