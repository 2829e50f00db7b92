/*
 * Stores objects under 11-character terminal ids for exact lookup, splitting each id into four
 * substring keys that index nested HashMaps. add builds any missing levels and keeps the first
 * object stored for an id; getObj walks the same path and returns null at the first missing level;
 * size and clear walk every level.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.black;

import java.util.HashMap;

/**
 * 终端号精确匹配，四层嵌套map，
 * 按号码分段作key：第0-4位、第4-6位、第6-9位、第9-11位，最内层存放对象。
 * */
public class TerminalStore {

	private HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> terminals = new HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>>();

	public void clear() {
		for (String perfixKey : terminals.keySet()) {
			HashMap<String, HashMap<String, HashMap<String, Object>>> behinds = terminals.get(perfixKey);
			for (String behindsKey1 : behinds.keySet()) {
				HashMap<String, HashMap<String, Object>> behinds2 = behinds.get(behindsKey1);
				for (String behindsKey2 : behinds2.keySet()) {
					HashMap<String, Object> behinds3 = behinds2.get(behindsKey2);
					behinds3.clear();
				}
				behinds2.clear();
			}
			behinds.clear();
		}
		terminals.clear();
	}

	/**
	 * The id must be at least 11 characters or substring throws; characters past the 11th are
	 * ignored, so ids sharing their first 11 characters hit the same entry. Example: "12345678901"
	 * gives keys "1234", "56", "789" and "01".
	 */
	public Object getObj(String terminalid) {
		String perfixKey = terminalid.substring(0, 4);
		String behindsKey1 = terminalid.substring(4, 6);
		String behindsKey2 = terminalid.substring(6, 9);
		String behindsKey3 = terminalid.substring(9, 11);
		if (terminals.containsKey(perfixKey)) {
			if (terminals.get(perfixKey).containsKey(behindsKey1)) {
				if (terminals.get(perfixKey).get(behindsKey1).containsKey(behindsKey2)) {
					if (terminals.get(perfixKey).get(behindsKey1).get(behindsKey2).containsKey(behindsKey3)) {
						return terminals.get(perfixKey).get(behindsKey1).get(behindsKey2).get(behindsKey3);
					}
				}
			}
		}

		return null;
	}

	public void add(String terminalid, Object object) {
		// Null objects are dropped, so a stored value is never null and a null from getObj always
		// means not found.
		if (object == null) {
			return;
		}
		String perfixKey = terminalid.substring(0, 4);
		String behindsKey1 = terminalid.substring(4, 6);
		String behindsKey2 = terminalid.substring(6, 9);
		String behindsKey3 = terminalid.substring(9, 11);

		if (!terminals.containsKey(perfixKey)) {
			terminals.put(perfixKey, new HashMap<String, HashMap<String, HashMap<String, Object>>>());
		}

		if (!terminals.get(perfixKey).containsKey(behindsKey1)) {
			terminals.get(perfixKey).put(behindsKey1, new HashMap<String, HashMap<String, Object>>());
		}

		if (!terminals.get(perfixKey).get(behindsKey1).containsKey(behindsKey2)) {
			terminals.get(perfixKey).get(behindsKey1).put(behindsKey2, new HashMap<String, Object>());
		}

		// A later add for the same id is ignored; the first object stays.
		if (!terminals.get(perfixKey).get(behindsKey1).get(behindsKey2).containsKey(behindsKey3)) {
			terminals.get(perfixKey).get(behindsKey1).get(behindsKey2).put(behindsKey3, object);
		}
	}

	/**
	 * Counts leaf entries, that is stored objects, by visiting every inner map, so the cost grows
	 * with the number of maps rather than reading a kept counter.
	 */
	public int size() {
		int size = 0;
		for (String perfixKey : terminals.keySet()) {
			HashMap<String, HashMap<String, HashMap<String, Object>>> behinds = terminals.get(perfixKey);
			for (String behindsKey1 : behinds.keySet()) {
				HashMap<String, HashMap<String, Object>> behinds2 = behinds.get(behindsKey1);
				for (String behindsKey2 : behinds2.keySet()) {
					HashMap<String, Object> behinds3 = behinds2.get(behindsKey2);
					size = size + behinds3.size();
				}
			}

		}
		return size;
	}
}
