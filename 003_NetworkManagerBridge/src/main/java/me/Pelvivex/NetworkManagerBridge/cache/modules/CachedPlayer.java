package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.util.Player;

/**
 * Player cache. Lookups check the in-memory lists first and fall back to nm_players; a player read
 * from the database is appended to players.
 */
public class CachedPlayer extends CacheModule {

    PreparedStatement ps = null;
    ResultSet rs = null;

    public CachedPlayer() {
        super("Player");
    }

    private ArrayList<Player> players = new ArrayList<>();
    private ArrayList<Player> new_players = new ArrayList<>();

    /**
     * Appends one Player to players for every row matching the UUID. The statement and result set
     * are closed here whether or not the query succeeds.
     */
    private void loadPlayer(UUID uuid) {
        ps = NetworkManagerBridge.getMySQL().prepareStatement("SELECT * FROM nm_players WHERE uuid=?");
        try {
            ps.setString(1, uuid.toString());
            rs = ps.executeQuery();
            while (rs.next()) {
                Player player = new Player(UUID.fromString(rs.getString("UUID")));
                player.setUsername(rs.getString("username"));
                player.setIp(rs.getString("ip"));
                player.setCountry(rs.getString("country"));
                player.setVersion(rs.getInt("version"));
                player.setFirstlogin(rs.getLong("firstlogin"));
                player.setLastlogin(rs.getLong("lastlogin"));
                player.setLastlogout(rs.getLong("lastlogout"));
                player.setPlaytime(rs.getInt("playtime"));
                players.add(player);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try{if(rs != null) rs.close();}catch (Exception e){}
            try{if(ps != null) ps.close();}catch (Exception e){}
        }
    }

    /**
     * Search order is players, then new_players, then the database. Returns null when no row has
     * this UUID.
     */
    public Player getPlayer(UUID uuid) {
        for(Player player : players) if(player.getUuid().equals(uuid)) return player;
        for(Player player : new_players) if(player.getUuid().equals(uuid)) return player;

        // This query only tests whether the row exists; loadPlayer then runs the full select.
        ps = NetworkManagerBridge.getMySQL().prepareStatement("SELECT uuid FROM nm_players WHERE uuid=?");
        try{
            ps.setString(1, uuid.toString());
            rs = ps.executeQuery();
            if(rs.next()) {
                loadPlayer(uuid);
                for(Player player : players) {
                    if(player.getUuid().equals(uuid)) {
                        return player;
                    }
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
            // With connection checking enabled, any SQL failure triggers a reconnect and a rerun
            // of the whole lookup.
            if(NetworkManagerBridge.getMySQL().hasConnectionCheck()) {
                NetworkManagerBridge.getMySQL().reconnect();
                return getPlayer(uuid);
            }
        }finally {
            try{if(rs != null) rs.close();}catch (Exception e){}
            try{if(ps != null) ps.close();}catch (Exception e){}
        }
        return null;
    }
    /**
     * The cache check ignores case, but the match after loading compares names exactly.
     * new_players is not searched here.
     */
    public Player getPlayer(String name) {
        for(Player player : players) {
            if(player.getRealName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        ps = NetworkManagerBridge.getMySQL().prepareStatement("SELECT uuid FROM nm_players WHERE username=?");
        try{
            ps.setString(1, name);
            rs = ps.executeQuery();
            if(rs.next()) {
                loadPlayer(UUID.fromString(rs.getString("uuid")));
                for(Player player : players) {
                    if(player.getRealName().equals(name)) {
                        return player;
                    }
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }finally {
            try{if(rs != null) rs.close();}catch (Exception e){}
            try{if(ps != null) ps.close();}catch (Exception e){}
        }
        return null;
    }

    /**
     * The fixed UUID maps to "CONSOLE", the reverse of getUUID. Any other UUID must belong to a
     * stored player, because getPlayer returns null otherwise.
     */
    public String getName(UUID uuid) {
        if(uuid.equals(UUID.fromString("1a6b7d7c-f2a8-4763-a9a8-b762f309e84c"))) return "CONSOLE";
        return getPlayer(uuid).getRealName();
    }
    public UUID getUUID(String name) {
        // "CONSOLE" matches in any letter case.
        if(name.equalsIgnoreCase("CONSOLE")) return UUID.fromString("1a6b7d7c-f2a8-4763-a9a8-b762f309e84c");
        if(getPlayer(name) != null) return getPlayer(name).getUuid();
        return null;
    }

    /**
     * Returns the live list, so changes made by callers change the cache.
     */
    public ArrayList<Player> getPlayers() {
        return players;
    }
    public ArrayList<Player> getNewPlayers() {
        return new_players;
    }
}
