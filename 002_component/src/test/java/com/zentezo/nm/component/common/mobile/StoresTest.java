/*
 * Checks the terminal black-list store and the segment store. A repeated key keeps its first
 * value, size counts distinct keys, and clear empties the store.
 */
package com.zentezo.nm.component.common.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black.TerminalStore;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMent;
import com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment.SegMentsStore;

import org.junit.Test;

public class StoresTest {

	@Test
	public void terminalStore() {
		TerminalStore store = new TerminalStore();
		store.add("13800138000", "a");
		store.add("13800138001", "b");
		// Adding the same terminal again leaves "a" in place and size at 2.
		store.add("13800138000", "c");
		assertEquals("a", store.getObj("13800138000"));
		assertEquals("b", store.getObj("13800138001"));
		assertNull(store.getObj("13800138002"));
		assertEquals(2, store.size());
		store.clear();
		assertEquals(0, store.size());
		assertNull(store.getObj("13800138000"));
	}

	@Test
	public void segMentsStore() {
		SegMentsStore store = new SegMentsStore();
		SegMent segMent = new SegMent("1340119", "河北", "001", "保定", "0001", "123");
		store.add(segMent);
		// A second SegMent for 1340119 is ignored; get still returns the first object.
		store.add(new SegMent("1340119", "other", "002", "other", "0002", "456"));
		store.add(new SegMent("1341119", "河北", "001", "石家庄", "0002", "123"));
		assertEquals(segMent, store.get("1340119"));
		assertNull(store.get("1342119"));
		assertEquals(2, store.size());
		store.clear();
		assertEquals(0, store.size());
	}
}
