// Stand-in for LeaderHeads: the plug-in itself, so that a plug-in named "LeaderHeads" is enabled.
package me.robin.leaderheads;

import java.util.List;
import java.util.Map;

import me.robin.leaderheads.api.LeaderHeadsAPI;
import me.robin.leaderheads.datacollectors.DataCollector;

import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

public class LeaderHeads extends JavaPlugin {

    /**
     * Verb "leaderheads &lt;collector&gt;": the board as a head or sign would show it, from the collector's requestAll.
     */
    @Override
    public void onEnable() {
        StandInServer.registerVerb("leaderheads", (server, args) -> {
            DataCollector collector = LeaderHeadsAPI.getDataCollector(args[0]);
            String prefix = "[leaderheads " + args[0] + "] ";
            if (collector == null) {
                server.print(prefix, "no such collector");
                return;
            }
            List<Map.Entry<?, Double>> board = collector.requestAll();
            server.print(prefix, collector.getDisplayName() + ": " + board.size() + " entries");
            for (int i = 0; i < board.size(); i++) {
                server.print(prefix, (i + 1) + ". " + board.get(i).getKey() + " " + board.get(i).getValue());
            }
        });
    }
}
