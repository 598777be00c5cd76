/*
 * Keeps an in-memory, name-keyed map of network servers, filled by reload from the nm_servers
 * MySQL table or, when Redis gives a connection, skipped so that reads come from a JSON map stored
 * in a Redis hash. Every lookup goes through getServers, which returns the local map unless it is
 * empty and then falls back to getFromRedis. The lobby queries filter that map by lobby, online
 * and restricted flags, and getOnlineLobbiesByVersion also matches the player's number against the
 * server's allowed version strings converted by getRawVersion. reload and the lobby queries are
 * synchronized on this instance, so a query cannot interleave with a reload.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.servers.NMServer;
import me.Pelvivex.NetworkManagerBridge.utils.GsonUtils;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

import redis.clients.jedis.Jedis;

@SuppressWarnings({"FieldCanBeLocal", "unused", "SqlDialectInspection", "SqlNoDataSourceInspection", "Duplicates"})
public class NMCachedServers extends CacheModule implements CachedServers {

    private final NetworkManagerBridge networkManagerBridge;
    private final GsonUtils gsonUtils;
    // Keyed by servername in table row order; reload updates this same map in place instead of
    // replacing it.
    private LinkedHashMap<String, Server> servers;

    public NMCachedServers(NetworkManagerBridge networkManagerBridge) {
        super("Servers");
        this.networkManagerBridge = networkManagerBridge;
        this.gsonUtils = new GsonUtils();
        this.servers = new LinkedHashMap<>();
    }

    @Override
    public synchronized void reload() throws SQLException {
        // When Redis is reachable, the server list is read from Redis instead of MySQL
        if (getNetworkManagerBridge().getRedis() != null) {
            Jedis jedis = getNetworkManagerBridge().getRedisConnection();

            if (jedis != null) {
                jedis.close();
                return;
            }
        }

        // When this cached flag is false the map is left exactly as it was.
        if (getNetworkManagerBridge().getCacheManager().getCachedValues().getBoolean("module_servermanager")) {
            // Names read below leave this snapshot; those left are gone from the table and removed afterwards.
            LinkedHashMap<String, Server> oldServers = new LinkedHashMap<>(servers);
            String sql = "SELECT id, servername, ip, port, motd, allowed_versions, restricted, islobby, online FROM nm_servers";

            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Server server = new NMServer(rs.getInt("id"), rs.getString("servername"), rs.getString("ip"), rs.getInt("port"), rs.getString("motd"), rs.getString("allowed_versions"), rs.getBoolean("restricted"), rs.getBoolean("islobby"));
                    server.setOnline(rs.getBoolean("online"));
                    // A name already present is overwritten but keeps its original position; if
                    // two rows share a name, the later row wins.
                    servers.put(rs.getString("servername"), server);
                    oldServers.remove(rs.getString("servername"));
                }
            }

            // Example: the map held A, B, C and the table returned A and C, so oldServers still
            // holds B and only B is dropped.
            for (String s : oldServers.keySet()) {
                servers.remove(s);
            }
        }
    }

    @Override
    public LinkedHashMap<String, Server> getServers() {
        // Returns the live map, not a copy. When it is empty the Redis map is returned instead,
        // or the empty map if Redis has no connection or no list.
        return servers.isEmpty() ? getFromRedis() : servers;
    }

    @Override
    public Server getServer(String servername) {
        // Each getServers call may read Redis again when the local map is empty, so the check and
        // the get can see different maps.
        if (!getServers().containsKey(servername)) {
            return null;
        }
        return getServers().get(servername);
    }

    @Override
    public synchronized ArrayList<Server> getLobbies() {
        ArrayList<Server> lobbies = new ArrayList<>();
        for (Server server : getServers().values()) {
            // Online state is not checked here, so offline lobbies are included.
            if (server.isLobby() && !server.isRestricted()) {
                lobbies.add(server);
            }
        }
        return lobbies;
    }

    @Override
    public synchronized ArrayList<Server> getOnlineLobbies() {
        ArrayList<Server> lobbies = new ArrayList<>();
        for (Server server : getServers().values()) {
            if (server.isLobby() && server.isOnline() && !server.isRestricted()) {
                lobbies.add(server);
            }
        }
        return lobbies;
    }

    public synchronized ArrayList<Server> getOnlineLobbiesByVersion(Integer playerVersion) {
        ArrayList<Server> lobbies = new ArrayList<>();
        for (Server server : getServers().values()) {
            if (server.isLobby() && server.isOnline() && !server.isRestricted()) {
                // Servers without an allowed version list never match any player.
                if (server.getAllowedVersions() == null) {
                    continue;
                }
                List<Integer> allowedversions = new ArrayList<>();
                for (String version : server.getAllowedVersions()) {
                    // Unlisted strings add null, so a null playerVersion matches any server that
                    // lists one. Example: "1.12.2" and "1.12.1" give [340, 338], and a
                    // playerVersion of 340 matches.
                    allowedversions.add(getRawVersion(version));
                }
                if (allowedversions.contains(playerVersion)) {
                    lobbies.add(server);
                }
            }
        }
        return lobbies;
    }

    public synchronized Server getRandomLobby() {
        ArrayList<Server> onlineLobbies = getOnlineLobbies();
        // Returns null when no lobby is online; with three lobbies nextInt(3) picks index 0, 1 or
        // 2.
        return !onlineLobbies.isEmpty() ? onlineLobbies.get(new Random().nextInt(onlineLobbies.size())) : null;
    }

    public String getAllowedVersionsString(String[] allowedversions) {
        StringBuilder sb = new StringBuilder();

        for (String version : allowedversions) {
            sb.append(version).append(", ");
        }

        // Removes the trailing ", ", so ["1.8", "1.9"] gives "1.8, 1.9" and an empty array gives
        // "".
        if (sb.length() > 0 && allowedversions.length > 0) {
            sb = new StringBuilder(sb.substring(0, sb.length() - 2));
        }

        return sb.toString();
    }

    public Integer getRawVersion(String parsedVersion) {
        // Several strings share one number, for example "1.10", "1.10.1" and "1.10.2" all give
        // 210; any other string gives null.
        switch (parsedVersion) {
            case "1.13":
                return 393;
            case "1.12.2":
                return 340;
            case "1.12.1":
                return 338;
            case "1.12":
                return 335;
            case "1.11.2":
            case "1.11.1":
                return 316;
            case "1.11":
                return 315;
            case "1.10.2":
            case "1.10.1":
            case "1.10":
                return 210;
            case "1.9.3":
            case "1.9.4":
                return 110;
            case "1.9.2":
                return 109;
            case "1.9.1":
                return 108;
            case "1.9":
                return 107;
            case "1.8":
                return 47;
            case "1.7.10":
            case "1.7.6 - 1.7.10":
                return 5;
            case "1.7.2 - 1.7.5":
                return 4;
            default:
                return null;
        }
    }

    private LinkedHashMap<String, Server> getFromRedis() {
        // The anonymous TypeToken keeps the generic key and value types, which Gson needs to
        // rebuild a LinkedHashMap<String, Server>.
        Type serverMapType = new TypeToken<LinkedHashMap<String, Server>>() {
        }.getType();

        Jedis jedis = getNetworkManagerBridge().getRedis() != null ? getNetworkManagerBridge().getRedisConnection() : null;

        if (jedis == null) {
            // No Redis connection falls back to the local map, which is empty whenever getServers
            // calls this.
            return servers;
        }

        String json = jedis.hget("networkmanager", "networkmanager_servers");
        // The connection is closed right after the single read, before parsing.
        jedis.close();

        return json == null ? servers : gsonUtils.getGson().fromJson(json, serverMapType);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
