package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.punishments.NMPunishment;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment.Type;

/**
 * Cache of punishment rows keyed by database id, filled by reload and read through the
 * CachedPunishments API.
 */
public class NMCachedPunishment extends CacheModule implements CachedPunishments {

    private final NetworkManagerBridge networkManagerBridge;
    private final HashMap<Integer, Punishment> punishments;

    public NMCachedPunishment(NetworkManagerBridge networkManagerBridge) {
        super("Punishments");
        this.networkManagerBridge = networkManagerBridge;

        punishments = new HashMap<>();
    }

    @Override
    public synchronized void reload() {
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        // Loads only when the "module_punishments" cached value reads "1" (case ignored);
        // otherwise the map is left as it is.
        if (cachedValues.getObject("module_punishments").toString().equalsIgnoreCase("1")) {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id,type,uuid,punisher,unbanner,time,end,ip,reason,active,server FROM nm_punishments")) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Rows whose numeric type matches no Type constant are skipped, so every
                    // cached punishment has a known type.
                    if (getType(rs.getInt("type")) == null)
                        continue;
                    // Nullable columns are checked with getObject first. A null end becomes 0, and
                    // a null unbanner or server stays null.
                    UUID unbanner = rs.getObject("unbanner") != null ? UUID.fromString(rs.getString("unbanner")) : null;
                    long end = rs.getObject("end") != null ? rs.getLong("end") : 0;
                    String server = rs.getObject("server") != null ? rs.getString("server") : null;
                    Punishment punishment = new NMPunishment(
                            rs.getInt("id"),
                            getType(rs.getInt("type")),
                            UUID.fromString(rs.getString("uuid")),
                            UUID.fromString(rs.getString("punisher")),
                            unbanner,
                            rs.getLong("time"),
                            end,
                            rs.getString("ip"),
                            server,
                            rs.getString("reason"),
                            rs.getBoolean("active")
                    );
                    // put replaces any entry with the same id; entries whose rows are gone from
                    // the table are not removed here.
                    punishments.put(rs.getInt("id"), punishment);
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public HashMap<Integer, Punishment> getPunishments() {
        return punishments;
    }

    /**
     * Linear search over Type.values(); returns null for an id no constant has, which reload uses
     * to skip rows.
     */
    public Type getType(int id) {
        for (Type type : Type.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    @Override
    public ArrayList<Punishment> getPunishment(Type type) {
        // Builds a new list, so changes to the result do not touch the cache.
        ArrayList<Punishment> punishments = new ArrayList<>();
        for (Punishment punishment : getPunishments().values()) {
            if (punishment.getType().equals(type)) {
                punishments.add(punishment);
            }
        }
        return punishments;
    }

    @Override
    public synchronized Punishment getPunishment(Integer id) {
        if (getPunishments().containsKey(id)) {
            return getPunishments().get(id);
        }
        return null;
    }

    @Override
    public int getLatestID() {
        // Stays 0 if the lookup is interrupted or fails.
        Integer result = 0;

        try {
            // The query runs on the common pool, but get() blocks the caller until it finishes.
            result = CompletableFuture.supplyAsync(this::getLatestIDSQL).get();
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private int getLatestIDSQL() {
        // Only the first row of the descending sort is read, giving the highest id plus one: a
        // highest id of 41 yields 42. An empty table or an SQL error yields 0.
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id FROM nm_punishments ORDER BY id DESC")) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next())
                    return rs.getInt("id") + 1;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
