package me.Pelvivex.NetworkManagerBridge.util;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, highest first; keys with equal values keep their own
 * order, so none of them is dropped from a sorted map.
 */
public class ValueComparator implements Comparator<String> {

    private Map<String, Integer> base;

    public ValueComparator(Map<String, Integer> base) {
        this.base = base;
    }

    @Override
    public int compare(String a, String b) {
        int compared = base.get(b).compareTo(base.get(a));
        return compared != 0 ? compared : a.compareTo(b);
    }
}
