/*
 * Builds BungeeCord plugin messages to ask the proxy for its server list, a server's player count,
 * or to move a player, and keeps what is fed back through receivePlayerCount() and setServers().
 * Every request is sent through a player connection, so with nobody online nothing is sent. Player
 * counts for lobby servers in the server cache are requested in one loop.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import com.google.common.collect.Sets;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

import org.bukkit.entity.Player;

public class BungeeUtils {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Server name to last reported count; plain HashMap with no locking.
     */
    private final Map<String, Integer> playerCount;
    /**
     * Only grows: setServers() adds names and nothing removes them.
     */
    private final Set<String> servers = new HashSet<>();

    public BungeeUtils(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.playerCount = new HashMap<>();
    }

    public void receivePlayerCount(String server, int count) {
        this.playerCount.put(server, count);
    }

    public int getPlayerCount(String server) {
        // An unreported server counts as 0 rather than null.
        return (playerCount.containsKey(server) ? playerCount.get(server) : 0);
    }

    public Set<String> getServers() {
        return this.servers;
    }

    public void setServers(String[] servers) {
        // Merges into the existing set, so duplicates collapse and earlier names stay.
        this.servers.addAll(Sets.newHashSet(servers));
    }

    public void sendGetServers() {
        // A null player means any online player carries the request.
        this.sendMessageToBungee("BungeeCord", "GetServers", null);
    }

    public void sendPlayerCount(String server) {
        this.sendMessageToBungee("BungeeCord", "PlayerCount", null, server);
    }

    public void sendConnect(Player player, String server) {
        this.sendMessageToBungee("BungeeCord", "Connect", player, server);
    }

    /**
     * Only lobby servers from the cache are queried, one message each.
     */
    public void sendPlayerCountNMServers() {
        CachedServers cachedServers = getNetworkManagerBridge().getCacheManager().getCachedServers();

        for (Server server : cachedServers.getLobbies()) {
            sendPlayerCount(server.getServerName());
        }
    }

    /**
     * Payload is the subchannel followed by each argument, all as writeUTF length-prefixed
     * strings; Connect to "lobby" writes "Connect" then "lobby".
     */
    private void sendMessageToBungee(String channel, String subChannel, Player player, String... args) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        try(DataOutputStream out = new DataOutputStream(buffer)) {
            out.writeUTF(subChannel);
            for (String arg : args) {
                out.writeUTF(arg);
            }

            // Plugin messages need a player connection; fall back to any online player, and send
            // nothing when no player is online.
            if(player == null && getNetworkManagerBridge().getServer().getOnlinePlayers().isEmpty())
                return;
            // Takes the first player in the online collection's iteration order.
            if(player == null)
                player = getNetworkManagerBridge().getServer().getOnlinePlayers().iterator().next();
            player.sendPluginMessage(getNetworkManagerBridge(), channel, buffer.toByteArray());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
