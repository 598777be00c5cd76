// Stand-in for LeaderHeads: the registered data collectors and the sorting of a board's values.
package me.robin.leaderheads.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.robin.leaderheads.datacollectors.DataCollector;

public class LeaderHeadsAPI {

    private static final Map<String, DataCollector> collectors = new ConcurrentHashMap<>();

    public static void registerDataCollector(DataCollector collector) {
        collectors.put(collector.getName(), collector);
    }

    /**
     * The collector registered under that name, or null.
     */
    public static DataCollector getDataCollector(String name) {
        return collectors.get(name);
    }

    /**
     * The entries of the map, highest value first.
     */
    public static List<Map.Entry<?, Double>> sortMap(Map<?, Double> map) {
        List<Map.Entry<?, Double>> entries = new ArrayList<>(map.entrySet());
        entries.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return entries;
    }
}
