/*
 * Caches player records from the nm_players MySQL table in a concurrent map keyed by UUID, loading
 * missing entries on demand through the plugin scheduler and Bolts tasks. Name lookups first scan
 * the cache and then resolve a UUID through getConvertedUUID. That method tries, in order, parsing
 * the name as a UUID, the online player list and the database, and finally, depending on server
 * mode, a Mojang fetch or a name-derived offline UUID. reload fills the map from every row, while
 * reloadPlayer refreshes one cached entry in place. Tag changes are written to the database and
 * announced on a Redis channel, and setTabTag and removeTabTag manage tab-list names and a team on
 * the main scoreboard.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import com.google.common.base.Charsets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import bolts.Task;
import bolts.TaskCompletionSource;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.mojang.UUIDFetcher;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import redis.clients.jedis.Jedis;

/**
 * Registered under the cache module name "Player"; every database access goes through the bridge's
 * MySQL handle.
 */
public class NMCachedPlayer extends CacheModule implements CachedPlayer {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Shared cache filled by loadPlayer and reload and read by every lookup; getPlayers hands out
     * this same map, so outside changes affect the cache directly.
     */
    private ConcurrentHashMap<UUID, Player> players;

    public NMCachedPlayer(NetworkManagerBridge networkManagerBridge) {
        super("Player");
        this.networkManagerBridge = networkManagerBridge;
        this.players = new ConcurrentHashMap<>();
    }

    /**
     * Returns a task that completes with the loaded NMPlayer, with null when no row matches, or
     * with an error when the query fails; the sameThread flag is passed straight to the scheduler.
     */
    public synchronized Task<NMPlayer> loadPlayer(final UUID uuid, Boolean sameThread) {
        final TaskCompletionSource<NMPlayer> task = new TaskCompletionSource<>();
        getNetworkManagerBridge().debug("&c|  &7Loading player &c"+uuid);
        getNetworkManagerBridge().getScheduler().runAsync(()->{
            try {

                // A null here means the table has no row for this UUID; the map is left untouched,
                // so a later call queries the database again.
                NMPlayer newPlayer = loadPlayerSQL(uuid);
                if (newPlayer == null) {
                    getNetworkManagerBridge().getLogger().severe("Failed to load Player UUID: " + uuid.toString());
                    task.setResult(null);
                    return;
                }
                // The player is cached before the result is set, so continuations that run on
                // completion already find it in the map.
                players.put(uuid, newPlayer);
                task.setResult(newPlayer);
            } catch (SQLException e) {
                e.printStackTrace();
                // A single reconnect and retry is attempted only when connection checking is
                // enabled; otherwise the original exception is reported on the task at once.
                if (getNetworkManagerBridge().getMySQL().hasConnectionCheck()) {
                    if (getNetworkManagerBridge().getMySQL().reconnect()) {
                        getNetworkManagerBridge().debug("Reconnected to MySQL Database");
                        try {
                            // Retry of the same query on the fresh connection, with the same null
                            // and caching handling as the first attempt.
                            NMPlayer newPlayer = loadPlayerSQL(uuid);
                            if (newPlayer == null) {
                                getNetworkManagerBridge().getLogger().severe("Failed to load Player UUID: " + uuid.toString());
                                task.setResult(null);
                                return;
                            }
                            getPlayers().put(uuid, newPlayer);
                            task.setResult(newPlayer);
                            return;
                        } catch (SQLException e1) {
                            task.setError(e1);
                            task.trySetResult(null);
                            return;
                        }
                    }
                } else {
                    task.setError(e);
                    task.trySetResult(null);
                    return;
                }
                // The reconnect failed
                task.setError(e);
            }
        },sameThread);
        return task.getTask();
    }

    /**
     * Uses sameThread false for the load, unlike the name overload below, which defaults to true.
     */
    public Player getPlayer(UUID uuid) {
        return getPlayer(uuid, false);
    }

    /**
     * This returns the cached player when one is present. Otherwise it waits for the load and
     * returns its result.
     */
    public Player getPlayer(final UUID uuid, Boolean sameThread) {
        if(getPlayers().containsKey(uuid)) {
            return getPlayers().get(uuid);
        }
        // onSuccess passes the NMPlayer through as a Player; if the load faulted, the error
        // carries over and getResult below yields null.
        final Task<Player> result = loadPlayer(uuid,sameThread)
                .onSuccess(uuidNMPlayerTask -> {
                    return uuidNMPlayerTask.getResult();
                });
        try {
            // Blocks the calling thread until the load finishes; an interrupt is swallowed, and
            // getResult then gives null if the task had not completed.
            result.waitForCompletion();
        } catch (InterruptedException ignored) {
        }
        return result.getResult();
    }

    /**
     * Defaults sameThread to true for name lookups.
     */
    public Player getPlayer(String playerName) {
        return getPlayer(playerName,true);
    }

    public Player getPlayer(String playerName, Boolean sameThread) {
        getNetworkManagerBridge().debug("&c|  &7Looking for player &c"+playerName);
        // In ONLINE mode names match case-insensitively, in other modes exactly, mirroring the
        // choice between the two database queries in getConvertedUUID.
        if (getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {
            for (Map.Entry<UUID, Player> entry : players.entrySet()) {
                Player player = entry.getValue();
                if (player.getRealName().equalsIgnoreCase(playerName)) {
                    getNetworkManagerBridge().debug("&c|  &7Found player by playername &c"+playerName);
                    return player;
                }
            }

            // Cache miss: turn the name into a UUID (database, Mojang or generated) and load that
            // player.
            UUID convertedUuid = getConvertedUUID(playerName);
            if (convertedUuid != null) {
                return loadPlayer(convertedUuid,sameThread)
                        .onSuccess(uuidNMPlayerTask -> {
                            return uuidNMPlayerTask.getResult();
                        }).getResult();
            }
        } else {
            for (Map.Entry<UUID, Player> entry : players.entrySet()) {
                Player player = entry.getValue();
                if (player.getRealName().equals(playerName)) {
                    return player;
                }
            }
            UUID convertedUuid = getConvertedUUID(playerName);
            if (convertedUuid != null) {
                return loadPlayer(convertedUuid,sameThread)
                        .onSuccess(uuidNMPlayerTask -> {
                            return uuidNMPlayerTask.getResult();
                        }).getResult();
            }
        }
        return null;
    }

    /**
     * The fixed console UUID maps to "CONSOLE" without touching the cache or database; getUUID
     * performs the reverse mapping.
     */
    public String getName(UUID uuid) {
        if (uuid.equals(UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670")))
            return "CONSOLE";
        // Null when no player has this UUID
        Player player = getPlayer(uuid);
        return player == null ? null : player.getRealName();
    }

    public UUID getUUID(String playerName) {
        // Any casing of "console" maps to the fixed console UUID.
        if (playerName.equalsIgnoreCase("CONSOLE"))
            return UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670");
        if (getPlayer(playerName) != null)
            return getPlayer(playerName).getUuid();
        return null;
    }

    /**
     * Returns null only when ONLINE or MIXED lookups fail or find nothing; in any other mode an
     * unknown name always gets a generated offline UUID.
     */
    public UUID getConvertedUUID(String playername) {
        try {
            // A name that is already a UUID string is returned as-is, so callers may pass either
            // form.
            return UUID.fromString(playername);
        } catch (Exception ignored) {
            //Get online player uuid
            if (getNetworkManagerBridge().isPlayerOnline(playername))
                return getNetworkManagerBridge().getPlayerUUID(playername);
            //Database lookup
            UUID storedUuid;
            // The query helpers run synchronously, so the task is already settled; with no
            // matching row it is never completed, and getResult gives null.
            if (getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE)
                storedUuid = getPlayerByNameCaseInsensitive(playername).getResult();
            else
                storedUuid = getPlayerByName(playername).getResult();
            if (storedUuid != null)
                return storedUuid;
            //mixedmode
            if (getNetworkManagerBridge().getServerMode() == ServerMode.MIXED) {
                // Version 3 name-based UUID built from the UTF-8 bytes of "OfflinePlayer:" plus
                // the name, e.g. "OfflinePlayer:Steve" for Steve, so the same name always gives
                // the same UUID.
                UUID offlineuuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playername).getBytes(Charsets.UTF_8));
                getNetworkManagerBridge().debug("Generated mixed mode offline UUID " + offlineuuid);
                getNetworkManagerBridge().debug("Begin UUID retrieval...");
                try {
                    UUID onlineuuid = null;
                    // Preference in MIXED mode: the Mojang UUID if the database knows it, else the
                    // offline UUID if the database knows that, else the Mojang UUID; a name
                    // unknown to Mojang gets the offline UUID.
                    if (UUIDFetcher.getUUID(playername) != null) {
                        onlineuuid = UUIDFetcher.getUUID(playername);
                        getNetworkManagerBridge().debug("Retrieved UUID " + onlineuuid);
                        // getPlayer loads and caches the player as a side effect when a row
                        // exists.
                        Player onlineplayer = getPlayer(onlineuuid);
                        if (onlineplayer != null) {
                            getNetworkManagerBridge().debug("online UUID found in DB");
                            return onlineuuid;
                        } else {
                            getNetworkManagerBridge().debug("online UUID not found in DB");
                            Player offlineplayer = getPlayer(offlineuuid);
                            if (offlineplayer != null) {
                                getNetworkManagerBridge().debug("offline UUID found in DB, return offline");
                                return offlineuuid;
                            } else {
                                getNetworkManagerBridge().debug("offline UUID not found in DB, return online");
                                return onlineuuid;
                            }
                        }
                    } else {
                        getNetworkManagerBridge().debug("Did not find online UUID for player name " + playername + ", return offline");
                        return offlineuuid;
                    }
                } catch (Exception exc) {
                    // Any failure during the fetch or the database checks makes the whole lookup
                    // return null.
                    exc.printStackTrace();
                    return null;
                }
            }
            // ONLINE mode accepts only a UUID returned by the fetcher; a name it does not know
            // gives null.
            if (getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {
                getNetworkManagerBridge().debug("Begin UUID retrieval...");
                try {
                    if (UUIDFetcher.getUUID(playername) == null) {
                        return null;
                    }
                    getNetworkManagerBridge().debug("Retrieved UUID " + UUIDFetcher.getUUID(playername));
                    return UUIDFetcher.getUUID(playername);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    return null;
                }
            }
            //offlinemode uuid
            else {
                // Remaining modes generate the same name-based offline UUID as in MIXED mode.
                UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playername).getBytes(Charsets.UTF_8));
                getNetworkManagerBridge().debug("Generated offline mode UUID " + uuid);
                return uuid;
            }
        }
    }

    public ConcurrentHashMap<UUID, Player> getPlayers() {
        return players;
    }

    /**
     * getPlayer may first load the player, which already reads the row; the fields are then
     * re-read and set on the existing object so references held elsewhere see the new values. A
     * missing row leaves the player unchanged.
     */
    public void reloadPlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        if (player != null) {
            String sql = "SELECT uuid, username, nickname, language, tagid, ip, country, version, firstlogin, lastlogin, lastlogout, online, playtime FROM nm_players WHERE uuid=?";
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                ps.setString(1, uuid.toString());
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        player.setUserName(rs.getString("username"));
                        player.setNickName(rs.getString("nickname"));
                        player.setLanguage(rs.getInt("language"));
                        player.setTagid(rs.getInt("tagid"));
                        player.setIp(rs.getString("ip"));
                        player.setCountry(rs.getString("country"));
                        player.setVersion(rs.getInt("version"));
                        player.setFirstlogin(rs.getLong("firstlogin"));
                        player.setLastlogin(rs.getLong("lastlogin"));
                        player.setLastlogout(rs.getLong("lastlogout"));
                        player.setPlaytime(rs.getInt("playtime"));
                        player.setOnlineState(rs.getBoolean("online"));
                        getNetworkManagerBridge().debug("&c|  &7Reloaded &c"+player.getRealName());
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the database row is updated and the change broadcast; the cached Player's tag id is not
     * touched here.
     */
    public void updatePlayerTagID(UUID uuid, Integer tagid, Boolean sameThread) {
        getNetworkManagerBridge().getScheduler().runAsync(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("UPDATE nm_players SET tagid=? WHERE uuid=?")) {
                ps.setInt(1, tagid);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        },sameThread);
        // The publish is queued independently of the update above and does not wait for it to
        // finish.
        if (getNetworkManagerBridge().getRedis() != null) {
            getNetworkManagerBridge().runTaskAsynchronously(() -> {
                Jedis jedis = getNetworkManagerBridge().getRedisConnection();
                if (jedis != null) {
                    // Message format, e.g. "[update] <serverId> cachedplayer <uuid> tag 5".
                    jedis.publish("NetworkManager", ("[update] " + getNetworkManagerBridge().getServerId() + " cachedplayer " + uuid.toString() + " tag " + tagid));
                    // Closing after the publish releases the connection; a null connection means
                    // nothing is published.
                    jedis.close();
                }
            });
        }
    }

    /**
     * Sets tag id 0 on every row that carries the given tag, synchronously on the calling thread;
     * cached players keep their old tag ids.
     */
    public void resetTagsIDByTagID(Integer tagid) {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("UPDATE nm_players SET tagid=? WHERE tagid=?")) {
            ps.setInt(1, 0);
            ps.setInt(2, tagid);
            ps.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts one entry per row, replacing cached entries with the same UUID; entries whose UUID is
     * absent from the table stay in the map. SQLException reaches the caller.
     */
    public void reload() throws SQLException {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT uuid,username,nickname, language,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players")) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    // A row whose uuid column is not a valid UUID string makes UUID.fromString
                    // throw and stops the loop.
                    NMPlayer newPlayer = new NMPlayer(UUID.fromString(rs.getString("uuid")));
                    newPlayer.setUserName(rs.getString("username"));
                    newPlayer.setNickName(rs.getString("nickname"));
                    newPlayer.setLanguage(rs.getInt("language"));
                    newPlayer.setTagid(rs.getInt("tagid"));
                    newPlayer.setIp(rs.getString("ip"));
                    newPlayer.setCountry(rs.getString("country"));
                    newPlayer.setVersion(rs.getInt("version"));
                    newPlayer.setFirstlogin(rs.getLong("firstlogin"));
                    newPlayer.setLastlogin(rs.getLong("lastlogin"));
                    newPlayer.setLastlogout(rs.getLong("lastlogout"));
                    newPlayer.setPlaytime(rs.getInt("playtime"));
                    newPlayer.setOnlineState(rs.getBoolean("online"));
                    players.put(newPlayer.getUuid(),newPlayer);
                }
            }
        }
    }




    /**
     * MySQL's BINARY comparison makes the username match case-sensitive; only the first matching
     * row is used.
     */
    private Task<UUID> getPlayerByName(String playerName) {
        final TaskCompletionSource<UUID> task = new TaskCompletionSource<>();
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT uuid FROM nm_players WHERE BINARY username=?")) {
            ps.setString(1,playerName);
            try(ResultSet rs = ps.executeQuery()) {
                if(rs.next()) {
                    task.setResult(UUID.fromString(rs.getString("uuid")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            task.setResult(null);
        }
        return task.getTask();
    }

    /**
     * Plain equality, so case sensitivity depends on the column's collation; only the first
     * matching row is used.
     */
    private Task<UUID> getPlayerByNameCaseInsensitive(String playerName) {
        final TaskCompletionSource<UUID> task = new TaskCompletionSource<>();
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT uuid FROM nm_players WHERE username=?")) {
            ps.setString(1,playerName);
            try(ResultSet rs = ps.executeQuery()) {
                if(rs.next()) {
                    task.setResult(UUID.fromString(rs.getString("uuid")));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            task.setResult(null);
        }
        return task.getTask();
    }

    /**
     * Returns null when no row exists and throws on query failure; loadPlayer treats these two
     * outcomes differently.
     */
    private NMPlayer loadPlayerSQL(UUID uuid) throws SQLException {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT uuid,username,nickname, language,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players WHERE uuid=?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if(rs.next()) {
                    NMPlayer newPlayer = new NMPlayer(UUID.fromString(rs.getString("uuid")));
                    newPlayer.setUserName(rs.getString("username"));
                    newPlayer.setNickName(rs.getString("nickname"));
                    newPlayer.setLanguage(rs.getInt("language"));
                    newPlayer.setTagid(rs.getInt("tagid"));
                    newPlayer.setIp(rs.getString("ip"));
                    newPlayer.setCountry(rs.getString("country"));
                    newPlayer.setVersion(rs.getInt("version"));
                    newPlayer.setFirstlogin(rs.getLong("firstlogin"));
                    newPlayer.setLastlogin(rs.getLong("lastlogin"));
                    newPlayer.setLastlogout(rs.getLong("lastlogout"));
                    newPlayer.setOnlineState(rs.getBoolean("online"));
                    newPlayer.setPlaytime(rs.getInt("playtime"));
                    return newPlayer;
                }
            }
        }
        return null;
    }





    /**
     * The cast requires the Player to be an NMPlayer backed by a Bukkit player.
     */
    public void setTabTag(Player player){
        NMPlayer nmPlayer = (NMPlayer)player;
        CachedValues values = getNetworkManagerBridge().getCacheManager().getCachedValues();
        PermissionPlayer permissionPlayer = null;
        if(values.getBoolean("module_permissions_spigot"))
            permissionPlayer = getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(player.getUuid());

        // With the permissions module off or no permission data, the list name is the plain user
        // name.
        if(permissionPlayer == null){
            nmPlayer.getBukkitPlayer().setPlayerListName(player.getUserName());
        }else {
            // Prefix and suffix are formatted and joined with single spaces, e.g. prefix "[A]",
            // name Bob, suffix "*" gives "[A] Bob *"; with neither set, the list name is left as
            // it was.
            if(permissionPlayer.getPrefix() != null && permissionPlayer.getSuffix() != null){
                nmPlayer.getBukkitPlayer().setPlayerListName(getNetworkManagerBridge().format(permissionPlayer.getPrefix()) + " " +  player.getUserName() + " " + getNetworkManagerBridge().format(permissionPlayer.getSuffix()));
            }
            else if(permissionPlayer.getPrefix() != null){
                nmPlayer.getBukkitPlayer().setPlayerListName(getNetworkManagerBridge().format(permissionPlayer.getPrefix()) + " " + player.getUserName());
            }
            else if(permissionPlayer.getSuffix() != null){
                nmPlayer.getBukkitPlayer().setPlayerListName(player.getUserName() + " " + getNetworkManagerBridge().format(permissionPlayer.getSuffix()));
            }
        }

        // The main scoreboard is shared by all players, so one team serves every player.
        Scoreboard board = getNetworkManagerBridge().getServer().getScoreboardManager().getMainScoreboard();

        // Created on first use and reused afterwards.
        Team team = board.getTeam("NMPlayerTabNames");
        if (team == null) {
            team = board.registerNewTeam("NMPlayerTabNames");
        }

        String displayName = getNetworkManagerBridge().format(nmPlayer.getBukkitPlayer().getPlayerListName());
        // Each call overwrites the shared team's display name, cut to at most 32 characters, e.g.
        // a 40-character name keeps its first 32.
        team.setDisplayName(displayName.substring(0, Math.min(32, displayName.length())));

        nmPlayer.getBukkitPlayer().setScoreboard(board);
    }

    public void removeTabTag(Player player){
        Scoreboard board = getNetworkManagerBridge().getServer().getScoreboardManager().getMainScoreboard();

        Team team = board.getTeam("NMPlayerTabNames");
        // Nothing to remove when the team was never created.
        if (team == null)
            return;

        // Entries are removed by real name; a name not in the team is a no-op.
        team.removeEntry(player.getRealName());
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
