package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.servers.NMServer;
import me.Pelvivex.NetworkManagerBridge.utils.GsonUtils;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

import redis.clients.jedis.Jedis;

/**
 * Server list cache loaded from nm_servers, with a Redis hash read instead whenever the local list
 * is empty.
 */
public class NMCachedServers extends CacheModule implements CachedServers {

    private final NetworkManagerBridge networkManagerBridge;
    private final GsonUtils gsonUtils;
    private final ArrayList<Server> servers;

    public NMCachedServers(NetworkManagerBridge networkManagerBridge) {
        super("Servers");
        this.networkManagerBridge = networkManagerBridge;
        gsonUtils = new GsonUtils();
        servers = new ArrayList<>();
    }

    @Override
    public synchronized void reload() throws SQLException {
        // Nothing is loaded when no Redis instance is configured.
        if (getNetworkManagerBridge().getRedis() == null)
            return;

        Jedis jedis = getNetworkManagerBridge().getRedisConnection();
        if (jedis != null) {
            jedis.close();
            return;
        }

        // The SQL load happens only when the "module_servermanager" cached value reads "1".
        if (getNetworkManagerBridge().getCacheManager().getCachedValues().getObject("module_servermanager").toString().equalsIgnoreCase("1")) {
            ArrayList<Server> oldservers = new ArrayList<>(servers);
            String sql = "SELECT id, servername, ip, port, motd, allowed_versions, restricted, islobby, online FROM nm_servers";
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Server server = new NMServer(rs.getInt("id"), rs.getString("servername"),
                            rs.getString("ip"), rs.getInt("port"),
                            rs.getString("motd"), rs.getString("allowed_versions"),
                            rs.getBoolean("restricted"), rs.getBoolean("islobby"));
                    server.setOnline(rs.getBoolean("online"));
                    servers.add(server);
                }
            }
            servers.removeAll(oldservers);
        }
    }

    @Override
    public ArrayList<Server> getServers() {
        // getFromRedis returns null when no Redis connection is available, so this can return
        // null.
        return servers.isEmpty() ? getFromRedis() : servers;
    }

    @Override
    public Server getServer(String servername) {
        for (Server server : getServers()) {
            // Names are compared ignoring case; the first match in list order wins.
            if (server.getServerName().equalsIgnoreCase(servername)) {
                return server;
            }
        }
        return null;
    }

    @Override
    public synchronized ArrayList<Server> getLobbies() {
        ArrayList<Server> lobbies = new ArrayList<Server>();
        for (Server server : getServers()) {
            if (server.isLobby()) {
                if (!server.isRestricted()) {
                    lobbies.add(server);
                }
            }
        }
        return lobbies;
    }

    @Override
    public synchronized ArrayList<Server> getOnlineLobbies() {
        ArrayList<Server> lobbies = new ArrayList<Server>();
        for (Server server : getServers()) {
            if (server.isLobby()) {
                if (server.isOnline()) {
                    if (!server.isRestricted()) {
                        lobbies.add(server);
                    }
                }
            }
        }
        return lobbies;
    }

    /**
     * Keeps online, unrestricted lobbies whose allowed version labels map to playerVersion. A
     * lobby with null allowed versions is never included, and labels unknown to getRawVersion add
     * null, which only a null playerVersion matches.
     */
    public synchronized ArrayList<Server> getOnlineLobbiesByVersion(Integer playerVersion) {
        ArrayList<Server> lobbies = new ArrayList<Server>();
        List<Integer> allowedversions = new ArrayList<Integer>();

        for (Server server : getServers()) {
            if (server.isLobby()) {
                if (server.isOnline()) {
                    if (!server.isRestricted()) {
                        if (server.getAllowedVersions() != null) {
                            // Only this server's versions count
                            allowedversions.clear();
                            for (String version : server.getAllowedVersions()) {
                                allowedversions.add(getRawVersion(version));
                            }

                            if (allowedversions.contains(playerVersion))
                                lobbies.add(server);
                        }
                    }
                }
            }
        }
        return lobbies;
    }

    /**
     * Picks evenly among online lobbies with a new Random each call; returns null when there are
     * none.
     */
    public synchronized Server getRandomLobby() {
        ArrayList<Server> onlineLobbies = getOnlineLobbies();
        if (!(onlineLobbies.isEmpty())) {
            return onlineLobbies.get(new Random().nextInt(onlineLobbies.size()));
        } else {
            return null;
        }
    }

    /**
     * Joins with ", " and trims the trailing separator: {"1.8", "1.9"} gives "1.8, 1.9", and an
     * empty array gives "".
     */
    public String getAllowedVersionsString(String[] allowedversions) {
        StringBuilder sb = new StringBuilder();
        for (String version : allowedversions) {
            sb.append(version).append(", ");
        }
        if (sb.length() > 0) {
            if (allowedversions.length > 0) {
                sb = new StringBuilder(sb.substring(0, sb.length() - 2));
            }
        }
        return sb.toString();
    }

    /**
     * Maps a version label to its integer value. Several labels share one value; "1.10", "1.10.1"
     * and "1.10.2" all give 210. Unknown labels return null, and a null label throws
     * NullPointerException at the switch.
     */
    public Integer getRawVersion(String parsedVersion) {
        switch (parsedVersion) {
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
        }
        return null;
    }

    private ArrayList<Server> getFromRedis() {
        // The TypeToken keeps the generic element type, so Gson builds NMServer objects rather
        // than maps.
        Type serverArrayListType = new TypeToken<ArrayList<NMServer>>(){}.getType();

        Jedis jedis = getNetworkManagerBridge().getRedisConnection();
        if (jedis == null) {
            return null;
        }

        String json = jedis.hget("networkmanager", "networkmanager_servers");
        // The connection is closed straight after the read. A missing hash field gives null json,
        // and Gson returns null for it.
        jedis.close();

        return gsonUtils.getGson().fromJson(json, serverArrayListType);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
