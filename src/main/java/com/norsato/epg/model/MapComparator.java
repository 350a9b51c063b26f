package com.norsato.epg.model;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders maps by the value under one key. Values that are whole numbers (episode numbers) compare
 * as numbers, so "2" comes before "10"; other values compare as text, and a missing value first.
 */
public class MapComparator implements Comparator<Map<String, String>> {
    private final String key;

    public MapComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(Map<String, String> first, Map<String, String> second) {
        String a = first.get(key);
        String b = second.get(key);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
