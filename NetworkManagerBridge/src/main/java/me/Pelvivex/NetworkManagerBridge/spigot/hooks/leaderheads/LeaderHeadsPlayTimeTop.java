/*
 * Builds a LeaderHeads time board of players ranked by playtime from the bridge's player cache.
 * Each board refresh calls requestAll, which reads every cached player, converts playtime to whole
 * minutes, drops players with none, and hands the map to LeaderHeads for sorting.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks.leaderheads;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import me.robin.leaderheads.api.LeaderHeadsAPI;
import me.robin.leaderheads.datacollectors.DataCollector;
import me.robin.leaderheads.objects.BoardType;

public class LeaderHeadsPlayTimeTop extends DataCollector {

    private final NetworkManagerBridge networkManagerBridge;

    public LeaderHeadsPlayTimeTop(NetworkManagerBridge networkManagerBridge) {
        // Registers the collector under the id "nm-playtimetop" as a TIME board whose entries are
        // keyed by player UUID.
        super("nm-playtimetop", "NetworkManagerBridge", BoardType.TIME, "&bPlayTime Top", "playtimetopgui", Arrays.asList(null, null, "&0{amount}", null), false, UUID.class);
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public List<Map.Entry<?, Double>> requestAll() {
        HashMap<UUID, Double> playtimetop = new HashMap<>();
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        for(Player player : cachedPlayer.getPlayers().values()) {
            // Players with zero playtime are left off the board entirely.
            if (player.getPlaytime() == 0) continue;
            // Integer division truncates to whole minutes, e.g. 125000 becomes 125, then 2.
            int playtime = (player.getPlaytime() / 1000 / 60);
            playtimetop.put(player.getUuid(), (double) playtime);
        }
        // The sorted result from LeaderHeads is cast to the entry list the collector must return.
        return (List<Map.Entry<?, Double>>) LeaderHeadsAPI.sortMap(playtimetop);
    }

    private NetworkManagerBridge getNetworkManagerBridge() { return networkManagerBridge; }
}
