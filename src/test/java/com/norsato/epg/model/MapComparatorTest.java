/*
 * Checks that MapComparator, built with a map key, orders maps by that key's value. The expected
 * order is a missing value first, then numeric values by number, then text values in text order.
 */
package com.norsato.epg.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class MapComparatorTest {

    /**
     * Leaves the map empty when number is null, so the comparator meets a map with no "episode"
     * key at all.
     */
    private static HashMap<String, String> episode(String number) {
        HashMap<String, String> m = new HashMap<>();
        if (number != null) {
            m.put("episode", number);
        }
        return m;
    }

    @Test
    public void episodesSortByNumberNotText() {
        ArrayList<HashMap<String, String>> playlist = new ArrayList<>();
        for (String n : new String[]{"10", "2", "1", null, "b", "a"}) {
            playlist.add(episode(n));
        }
        Collections.sort(playlist, new MapComparator("episode"));
        List<String> order = new ArrayList<>();
        for (HashMap<String, String> m : playlist) {
            order.add(m.get("episode"));
        }
        // Sorting by text would put "10" before "2"; the expected "2" before "10" shows the values
        // are compared as numbers.
        assertEquals(java.util.Arrays.asList(null, "1", "2", "10", "a", "b"), order);
    }
}
