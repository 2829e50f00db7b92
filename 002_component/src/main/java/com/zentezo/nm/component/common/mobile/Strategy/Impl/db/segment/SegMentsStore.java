/*
 * Keeps SegMent objects in a two-level map that splits each segment string into a four-character
 * outer key and a three-character inner key. add ignores a key pair that is already present, get
 * returns null for an unknown one, size totals all inner maps, and clear empties them.
 */
package com.zentezo.nm.component.common.mobile.Strategy.Impl.db.segment;

import java.util.HashMap;
import java.util.Iterator;

public class SegMentsStore {

    /**
     * The outer key is characters 0 to 3 and the inner key is characters 4 to 6, so "1340119" is
     * stored under "1340" and then "119".
     */
    private HashMap<String, HashMap<String, SegMent>> prefixMap = new HashMap<String, HashMap<String, SegMent>>();


    public void clear() {
        Iterator<String> itr = prefixMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            HashMap<String, SegMent> suffixMap = prefixMap.get(key);
            suffixMap.clear();
        }
        prefixMap.clear();
    }

    /**
     * A segment shorter than seven characters throws StringIndexOutOfBoundsException here, as it
     * does in add and get. Characters past the seventh are ignored, so "13401190" finds the same
     * entry as "1340119".
     */
    private boolean contain(String segment) {
        String prefix = segment.substring(0, 4);
        String suffix = segment.substring(4, 7);

        if (prefixMap.containsKey(prefix)) {
            if (prefixMap.get(prefix).containsKey(suffix)) {
                return true;
            }
        }
        return false;
    }

    public void add(SegMent segMent) {
        String prefix = segMent.getSegment().substring(0, 4);
        String suffix = segMent.getSegment().substring(4, 7);
        // The first SegMent wins: a later one with the same key pair is dropped, not replaced,
        // which is why eight identical adds below leave size at 1.
        if (contain(segMent.getSegment())) {
            return;
        }
        if (!prefixMap.containsKey(prefix)) {
            prefixMap.put(prefix, new HashMap<String, SegMent>());
        }
        if (!prefixMap.get(prefix).containsKey(suffix)) {
            prefixMap.get(prefix).put(suffix, segMent);
        }
    }

    public SegMent get(String segment) {
        String prefix = segment.substring(0, 4);
        String suffix = segment.substring(4, 7);
        if (!contain(segment)) {
            return null;
        }
        return prefixMap.get(prefix).get(suffix);
    }

    public int size() {
        int size = 0;
        Iterator<String> itr = prefixMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = itr.next();
            HashMap<String, SegMent> suffixMap = prefixMap.get(key);
            size += suffixMap.size();
        }
        return size;
    }

    public static void main(String[] args) {
        SegMentsStore store = new SegMentsStore();
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        store.add(new SegMent("1340119", "\u6cb3\u5317", "001", "\u4fdd\u5b9a", "0001", "123"));
        // Prints true, then false because prefix "1341" has no inner map, then 1, then the stored
        // SegMent, and 0 after clear.
        System.out.println(store.contain("1340119"));
        System.out.println(store.contain("1341119"));
        System.out.println(store.size());
        System.out.println(store.get("1340119"));
        store.clear();
        System.out.println(store.size());
    }

}
