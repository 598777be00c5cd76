// Stand-in for LeaderHeads: a source of ranked values that a plug-in registers by creating it.
package me.robin.leaderheads.datacollectors;

import java.util.List;
import java.util.Map;

import me.robin.leaderheads.api.LeaderHeadsAPI;
import me.robin.leaderheads.objects.BoardType;

public abstract class DataCollector {

    private final String name;
    private final String displayName;

    /**
     * Registers the collector under its name. The stand-in shows boards only through requestAll,
     * so the owning plug-in, board type, command, sign lines, flag and key class are not kept.
     */
    public DataCollector(String name, String pluginName, BoardType boardType, String displayName, String command, List<String> lines, boolean flag, Class<?> keyClass) {
        this.name = name;
        this.displayName = displayName;
        LeaderHeadsAPI.registerDataCollector(this);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Every entry of the board, best first.
     */
    public abstract List<Map.Entry<?, Double>> requestAll();
}
