package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import com.google.common.base.Charsets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import bolts.Task;
import bolts.TaskCompletionSource;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.mojang.UUIDFetcher;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

import redis.clients.jedis.Jedis;

/**
 * Cache of Player objects keyed by UUID and loaded from nm_players. It also resolves names to
 * UUIDs according to the server mode and sets tab list names.
 */
public class NMCachedPlayer extends CacheModule implements CachedPlayer {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Keyed by UUID. Values may be null for UUIDs that were looked up but have no row in
     * nm_players.
     */
    private final HashMap<UUID, Player> players;


    /**
     * Constructor of the Player Cache Module.
     *
     * @param networkManagerBridge
     *            The NetworkManagerBridge
     */
    public NMCachedPlayer(final NetworkManagerBridge networkManagerBridge) {

        super("Player");
        this.networkManagerBridge = networkManagerBridge;
        this.players = new HashMap<UUID, Player>();

    }


    /**
     * Loads the player object from the database.
     *
     * @param uuid
     *            The UUID of the player that should be loaded.
     * @param sameThread
     *            Run operation in the same thread.
     * @return A Task which stores the loaded player.
     */
    public synchronized Task<NMPlayer> loadPlayer(final UUID uuid, final Boolean sameThread) {

        // The task is completed inside the scheduled runnable; whether that runs on this thread
        // depends on sameThread.
        TaskCompletionSource<NMPlayer> completion = new TaskCompletionSource<>();

        this.getNetworkManagerBridge().debug("&c|  &7Loading player &c" + uuid);
        this.getNetworkManagerBridge().getScheduler().runAsync(() ->
        {
            try {

                final NMPlayer player = this.loadPlayerSQL(uuid);

                // A UUID with no row is stored mapped to null, so later getPlayer(UUID) calls
                // return null from the cache without querying again.
                this.players.put(uuid, player);
                completion.setResult(player);

            } catch (final SQLException ex) {

                ex.printStackTrace();

                if (this.getNetworkManagerBridge().getMySQL().hasConnectionCheck()) {

                    // Only when connection checks are enabled and the reconnect succeeds is the
                    // load retried, and only once.
                    if (this.getNetworkManagerBridge().getMySQL().reconnect()) {

                        this.getNetworkManagerBridge().debug("Reconnected to MySQL Database");

                        try {

                            final NMPlayer player = this.loadPlayerSQL(uuid);

                            this.players.put(uuid, player);
                            completion.setResult(player);

                        } catch (final SQLException e) {

                            completion.setError(e);
                            completion.setResult(null);

                        }

                    }

                } else {

                    completion.setError(ex);
                    completion.setResult(null);

                }

            }

        }, sameThread);
        return completion.getTask();

    }


    /**
     * Loads the player and returns it.
     *
     * @param uuid
     *            The UUID of the player that should be returned.
     * @return The Player Object.
     */
    @Override
    public synchronized Player getPlayer(final UUID uuid) {

        return this.getPlayer(uuid, false);

    }


    /**
     * Cached entries, including null ones, are returned without a database query.
     */
    @Override
    public synchronized Player getPlayer(final UUID uuid, final Boolean sameThread) {

        if (this.players.containsKey(uuid)) {

            return this.players.get(uuid);

        }

        return this.loadPlayer(uuid, sameThread).onSuccess(Task::getResult).getResult();

    }


    /**
     * Unlike getPlayer(UUID), the name lookup defaults to running on the calling thread.
     */
    @Override
    public Player getPlayer(String name) {

        return this.getPlayer(name, true);

    }


    /**
     * Loads the player by the name and returns it.
     *
     * @param name
     *            The name of the player that should be returned.
     * @param sameThread
     *            Run operation in the same thread.
     * @return The Player Object.
     */
    @Override
    public synchronized Player getPlayer(final String name, final Boolean sameThread) {

        this.getNetworkManagerBridge().debug("&c|  &7Looking for player &c" + name);

        // In ONLINE mode names compare ignoring case. In other modes they must match exactly,
        // because offline UUIDs depend on the exact spelling.
        if (this.getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {

            for (final java.util.Map.Entry<UUID, Player> entry : this.players.entrySet()) {

                final Player player = entry.getValue();

                if (player.getRealName().equalsIgnoreCase(name)) {

                    this.getNetworkManagerBridge().debug("&c|  &7Found player by playername &c" + name);

                    return player;

                }

            }

            final UUID uuid = this.getConvertedUUID(name);

            if (uuid != null) {

                return this.loadPlayer(uuid, sameThread).onSuccess(Task::getResult).getResult();

            }

        } else {

            for (final java.util.Map.Entry<UUID, Player> entry : this.players.entrySet()) {

                final Player player = entry.getValue();

                if (player.getRealName().equals(name)) {

                    return player;

                }

            }
            final UUID uuid = this.getConvertedUUID(name);

            if (uuid != null) {

                return this.loadPlayer(uuid, sameThread).onSuccess(Task::getResult).getResult();

            }

        }
        return null;

    }


    @Override
    public String getName(final UUID uuid) {

        // This is the same fixed UUID that getUUID returns for "CONSOLE", so the two methods
        // round-trip for the console.
        if (uuid.equals(UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670"))) {

            return "CONSOLE";

        }

        return this.getPlayer(uuid).getRealName();

    }


    /**
     * Get the uuid by playername.
     *
     * @param name
     *            The name of the player, from which you want the uuid from.
     * @return The uuid from the player.
     */
    @Override
    public UUID getUUID(final String name) {

        // "CONSOLE" matches in any case.
        if (name.equalsIgnoreCase("CONSOLE")) {

            return UUID.fromString("f78a4d8d-d51b-4b39-98a3-230f2de0c670");

        }

        if (this.getPlayer(name) != null) {

            return this.getPlayer(name).getUuid();

        }

        return null;

    }


    public UUID getConvertedUUID(final String playerName) {

        // A name that already parses as a UUID string is returned as is, before any online or
        // database lookup.
        try {

            return UUID.fromString(playerName);

        } catch (final Exception e) {

        }

        if (this.getNetworkManagerBridge().isPlayerOnline(playerName)) {

            return this.getNetworkManagerBridge().getPlayerUUID(playerName);

        }

        // return from local db
        final HashMap<String, UUID> map;

        // ONLINE mode matches names ignoring case, since the plain "=" relies on the column
        // collation. Other modes use BINARY for a byte-exact match, in line with the
        // case-sensitive offline UUIDs.
        if (this.getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {

            map = this.getPlayerByNameCaseInsensitive(playerName);

        } else {

            map = this.getPlayerByName(playerName);

        }

        // Both lookup maps hold at most one entry, so the first entry is the only one.
        if (!map.isEmpty()) {

            final Iterator<Map.Entry<String, UUID>> iterator = map.entrySet().iterator();

            if (iterator.hasNext()) {

                final Map.Entry<String, UUID> entry = iterator.next();

                return entry.getValue();

            }

        }

        // mixed mode: decide between online and offline uuid
        if (this.getNetworkManagerBridge().getServerMode() == ServerMode.MIXED) {

            // Same derivation as offline mode below: a name-based (MD5) UUID of "OfflinePlayer:"
            // plus the exact name. It is stable for a given name but case-sensitive, so "Steve"
            // and "steve" yield different UUIDs.
            final UUID offlineuuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(Charsets.UTF_8));

            this.getNetworkManagerBridge().debug("Generated mixed mode offline UUID " + offlineuuid);

            this.getNetworkManagerBridge().debug("Begin UUID retrieval...");

            try {

                // Preference order: an online UUID that already has a row, else an offline UUID
                // that has a row, else the online UUID for a player not yet stored. If the lookup
                // returns null the offline UUID is used, and any exception yields null.
                if (UUIDFetcher.getUUID(playerName) != null) {

                    final UUID onlineuuid = UUIDFetcher.getUUID(playerName);

                    this.getNetworkManagerBridge().debug("Retrieved UUID " + onlineuuid);

                    // check if online uuid exists in database.
                    final Player player = this.getPlayer(onlineuuid);

                    if (player != null) {

                        this.getNetworkManagerBridge().debug("online UUID found in DB");

                        return onlineuuid;

                    }

                    this.getNetworkManagerBridge().debug("online UUID not found in DB");

                    final Player offlineplayer = this.getPlayer(offlineuuid);

                    // if online uuid does not exist in database, check if offline
                    // uuid exists in database
                    if (offlineplayer != null) {

                        this.getNetworkManagerBridge().debug("offline UUID found in DB, return offline");

                        return offlineuuid;

                    }

                    this.getNetworkManagerBridge().debug("offline UUID not found in DB, return online");

                    // if user doesnt exists at all, return online uuid
                    return onlineuuid;

                }

                this.getNetworkManagerBridge()
                        .debug("Did not find online UUID for player name " + playerName + ", return offline");

                return offlineuuid;

            } catch (final Exception e) {

                e.printStackTrace();

                return null;

            }

        }

        // ONLINE mode has no offline fallback: a name the fetcher can't resolve, or a failed
        // request, gives null.
        if (this.getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {

            this.getNetworkManagerBridge().debug("Begin UUID retrieval...");

            try {

                if (UUIDFetcher.getUUID(playerName) != null) {

                    this.getNetworkManagerBridge().debug("Retrieved UUID " + UUIDFetcher.getUUID(playerName));

                    return UUIDFetcher.getUUID(playerName);

                }

            } catch (final Exception e) {

                e.printStackTrace();

                return null;

            }

            return null;

        }

        // offline mode
        // return generated offline uuid

        final UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(Charsets.UTF_8));

        this.getNetworkManagerBridge().debug("Generated offline mode UUID " + uuid);

        return uuid;

    }


    /**
     * Returns the list of all loaded players.
     *
     * @return A HashMap which stores the uuid as the key and the Player object as the
     *         value.
     */
    @Override
    public synchronized HashMap<UUID, Player> getPlayers() {

        return this.players;

    }


    /**
     * Reloads the player from the database.
     *
     * @param uuid
     *            The uuid of the player that should be reloaded.
     */
    @Override
    public synchronized void reloadPlayer(final UUID uuid) {

        // This may load the player first if it isn't cached. If there is still no player, nothing
        // is reloaded.
        final Player player = this.getPlayer(uuid);

        if (player != null) {

            final String sql = "SELECT uuid, username, nickname, language, tagid, ip, country, version, firstlogin, lastlogin, lastlogout, online, playtime FROM nm_players WHERE uuid=?";

            try (final PreparedStatement ps = this.getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {

                ps.setString(1, uuid.toString());

                try (final ResultSet rs = ps.executeQuery()) {

                    // Fields are set on the cached object in place, so every holder of this
                    // reference sees the new values. A missing row leaves the object unchanged.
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

                        this.getNetworkManagerBridge().debug("&c|  &7Reloaded &c" + player.getRealName());

                    }

                }

            } catch (final SQLException ex) {

                ex.printStackTrace();

            }

        }

    }


    /**
     * Updates the Player's tagid in database and syncs it to other servers.
     *
     * @param uuid
     *            The uuid of the player that should be updated.
     * @param tagid
     *            Which tagid should be set to?
     * @param sameThread
     *            Run operation in the same thread.
     */
    @Override
    public synchronized void updatePlayerTagID(final UUID uuid, final Integer tagid, final Boolean sameThread) {

        this.getNetworkManagerBridge().getScheduler().runAsync(() ->
        {

            try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL()
                    .prepareStatement("UPDATE nm_players SET tagid=? WHERE uuid=?")) {

                ps.setInt(1, tagid);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();

            } catch (final SQLException e) {

                e.printStackTrace();

            }

        }, sameThread);

        // The Redis publish is a separate task from the database update above. Other servers
        // receive "[update] <serverId> cachedplayer <uuid> tag <tagid>".
        if (this.getNetworkManagerBridge().getRedis() != null) {

            this.getNetworkManagerBridge().runTaskAsynchronously(() ->
            {

                final Jedis jedis = this.getNetworkManagerBridge().getRedisConnection();

                if (jedis != null) {

                    jedis.publish("NetworkManager", "[update] " + this.getNetworkManagerBridge().getServerId() + " cachedplayer " + uuid.toString() + " tag " + tagid);
                    // The connection is closed after each publish so it isn't held between
                    // updates.
                    jedis.close();

                }

            });

        }

    }


    /**
     * Resets all players to the tagid 0 if they've the same tagid as the deleted one.
     *
     * @param tagid
     *            The tagid which is deleted.
     */
    @Override
    public synchronized void resetTagsIDByTagID(final Integer tagid) {

        // Only the database is changed here; cached Player objects keep their old tagid until they
        // are reloaded.
        try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL()
                .prepareStatement("UPDATE nm_players SET tagid=? WHERE tagid=?")) {

            ps.setInt(1, 0);
            ps.setInt(2, tagid);
            ps.executeUpdate();

        } catch (final SQLException ex) {

            ex.printStackTrace();

        }

    }


    @Override
    public void reload() throws SQLException {

        try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL().prepareStatement(
                "SELECT uuid,username,nickname, language,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players")) {

            try (ResultSet rs = ps.executeQuery()) {

                // Entries are added or replaced per row. Cached players whose rows no longer exist
                // stay in the map, and SQL errors propagate to the caller.
                while (rs.next()) {

                    final NMPlayer player = new NMPlayer(UUID.fromString(rs.getString("uuid")));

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

                    this.players.put(player.getUuid(), player);

                }

            }

        }

    }


    private HashMap<String, UUID> getPlayerByName(final String name) {

        final HashMap<String, UUID> map = new HashMap<String, UUID>();

        try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL()
                .prepareStatement(
                        "SELECT uuid,username FROM nm_players WHERE BINARY username=?")) {
            ps.setString(1, name);
            final ResultSet rs = ps.executeQuery();

            // Only the first matching row is kept.
            if (rs.next()) {

                map.put(rs.getString("username"), UUID.fromString(rs.getString("uuid")));

            }

        } catch (final SQLException ex) {

            ex.printStackTrace();

        }

        return map;

    }


    private HashMap<String, UUID> getPlayerByNameCaseInsensitive(final String name) {

        final HashMap<String, UUID> map = new HashMap<String, UUID>();

        try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL()
                .prepareStatement(
                        "SELECT uuid,username FROM nm_players WHERE username=?")) {
            ps.setString(1, name);
            final ResultSet rs = ps.executeQuery();

            if (rs.next()) {

                map.put(rs.getString("username"), UUID.fromString(rs.getString("uuid")));

            }

        } catch (final SQLException ex) {

            ex.printStackTrace();

        }

        return map;

    }


    private NMPlayer loadPlayerSQL(final UUID uuid) throws SQLException {

        try (PreparedStatement ps = this.getNetworkManagerBridge().getMySQL().prepareStatement(
                "SELECT uuid,username,nickname, language,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players WHERE uuid=?")) {

            ps.setString(1, uuid.toString());

            try (ResultSet rs = ps.executeQuery()) {

                // Returns null when no row matches; loadPlayer caches that null.
                if (rs.next()) {

                    final NMPlayer player = new NMPlayer(UUID.fromString(rs.getString("uuid")));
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
                    player.setOnlineState(rs.getBoolean("online"));
                    player.setPlaytime(rs.getInt("playtime"));

                    return player;

                }

            }

        }

        return null;

    }


    public void setTabTag(final Player player) {

        final NMPlayer nmPlayer = (NMPlayer) player;
        final CachedValues cachedValues = this.getNetworkManagerBridge().getCacheManager().getCachedValues();
        PermissionPlayer permissionPlayer = null;

        // Prefixes and suffixes come from the permission module only when the cached message
        // "module_permissions_spigot" is "1". Otherwise the plain user name is shown.
        if (cachedValues.getMessage("module_permissions_spigot").equalsIgnoreCase("1")) {

            permissionPlayer = this.getNetworkManagerBridge().getPermissionManager()
                    .getPermissionPlayer(player.getUuid());

        }

        // If a permission player exists but has neither prefix nor suffix, the list name is left
        // as it was.
        if (permissionPlayer == null) {

            nmPlayer.getBukkitPlayer().setPlayerListName(player.getUserName());

        } else if ((permissionPlayer.getPrefix() != null) && (permissionPlayer.getSuffix() != null)) {

            nmPlayer.getBukkitPlayer().setPlayerListName(
                    this.getNetworkManagerBridge().format(permissionPlayer.getPrefix()) + " " + player.getUserName()
                            + " " + this.getNetworkManagerBridge().format(permissionPlayer.getSuffix()));

        } else if (permissionPlayer.getPrefix() != null) {

            nmPlayer.getBukkitPlayer().setPlayerListName(
                    this.getNetworkManagerBridge().format(permissionPlayer.getPrefix()) + " " + player.getUserName());

        } else if (permissionPlayer.getSuffix() != null) {

            nmPlayer.getBukkitPlayer().setPlayerListName(
                    player.getUserName() + " " + this.getNetworkManagerBridge().format(permissionPlayer.getSuffix()));

        }

        final Scoreboard board = this.getNetworkManagerBridge().getServer().getScoreboardManager().getMainScoreboard();
        // A single shared team on the main scoreboard is created on first use and reused by name.
        // removeTabTag looks it up under the same name.
        Team team = board.getTeam("NMPlayerTabNames");

        if (team == null) {

            team = board.registerNewTeam("NMPlayerTabNames");

        }

        // team display names are limited to 32 characters
        final String listName = this.getNetworkManagerBridge().format(nmPlayer.getBukkitPlayer().getPlayerListName());
        // Example: a 40-character formatted list name keeps its first 32 characters, while shorter
        // names are kept whole.
        team.setDisplayName(listName.substring(0, Math.min(32, listName.length())));
        nmPlayer.getBukkitPlayer().setScoreboard(board);

    }


    public void removeTabTag(final Player player) {

        final Scoreboard board = this.getNetworkManagerBridge().getServer().getScoreboardManager().getMainScoreboard();
        final Team team = board.getTeam("NMPlayerTabNames");

        if (team == null) {

            return;

        }

        // Entries are removed by the player's real name, not by the list name.
        team.removeEntry(player.getRealName());

    }


    private NetworkManagerBridge getNetworkManagerBridge() {

        return this.networkManagerBridge;

    }

}
