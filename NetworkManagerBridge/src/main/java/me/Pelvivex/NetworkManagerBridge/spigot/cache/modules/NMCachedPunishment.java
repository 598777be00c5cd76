/*
 * Loads rows of nm_punishments into a concurrent map keyed by id and answers lookups from that
 * map. reload runs up to two queries, one for non-report rows and one for REPORT rows, each gated
 * by its own cached module flag. Both queries map each row through getType into an NMPunishment
 * before putting it. The getPunishment overloads read only the map, while getLatestID queries the
 * table directly and blocks until the answer arrives.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.punishments.NMPunishment;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

/**
 * Caches punishment rows from nm_punishments, keyed by id. Punishments and reports are loaded
 * separately so each module toggle controls only its own rows.
 */
@SuppressWarnings({"unused", "Duplicates", "SqlDialectInspection", "SqlNoDataSourceInspection", "Annotator"})
public class NMCachedPunishment extends CacheModule implements CachedPunishments {

    private final NetworkManagerBridge networkManagerBridge;
    // reload writes this map while the unsynchronized getters may read it, and ConcurrentHashMap
    // lets them iterate during a reload without a ConcurrentModificationException.
    private ConcurrentHashMap<Integer, Punishment> punishments;

    public NMCachedPunishment(NetworkManagerBridge networkManagerBridge) {
        super("Punishments");
        this.networkManagerBridge = networkManagerBridge;
        // Starting empty means the getters return an empty map or empty lists, and
        // getPunishment(Integer) returns null, until the first reload.
        this.punishments = new ConcurrentHashMap<>();
    }

    // Synchronized so two reloads can't interleave their puts. An SQLException or a parse failure
    // stops the loop, and the rows already put stay in the map.
    @Override
    public synchronized void reload() throws SQLException {
        // Both module flags are read once, before either query runs.
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();

        // Rows are only put, never removed, so a reload overwrites entries by id but keeps ids
        // that are no longer returned.
        if (cachedValues.getBoolean("module_punishments")) {
            String sql = "SELECT id,type,uuid,punisher,unbanner,time,end,ip,reason,active,server FROM nm_punishments WHERE type != ?";
            // Try-with-resources closes the statement, and JDBC closes the statement's open
            // ResultSet with it.
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                // Binding the REPORT id to "type != ?" is what keeps reports out of this first
                // query.
                ps.setInt(1, Punishment.Type.REPORT.getId());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    // Rows whose type id matches no Punishment.Type are skipped rather than stored
                    // with a null type.
                    if (getType(rs.getInt("type")) == null) {
                        continue;
                    }

                    UUID unbanner = null;

                    if (rs.getObject("unbanner") != null) {
                        // UUID.fromString throws IllegalArgumentException on a malformed string,
                        // and nothing here catches it, so the exception leaves reload.
                        unbanner = UUID.fromString(rs.getString("unbanner"));
                    }

                    // A NULL end column is stored as 0.
                    long end = 0L;

                    if (rs.getObject("end") != null) {
                        end = rs.getLong("end");
                    }

                    String server = null;

                    if (rs.getObject("server") != null) {
                        server = rs.getString("server");
                    }

                    // Unlike unbanner, the uuid and punisher columns get no null check before they
                    // are parsed. The type is resolved again here, which gives the same non-null
                    // value as the check above.
                    Punishment punishment = new NMPunishment(rs.getInt("id"), getType(rs.getInt("type")), UUID.fromString(rs.getString("uuid")), UUID.fromString(rs.getString("punisher")), unbanner, rs.getLong("time"), end, rs.getString("ip"), server, rs.getString("reason"), rs.getBoolean("active"));
                    // A row whose id is already cached replaces the old object. For example, id 7
                    // cached as active is replaced by the inactive row read now.
                    punishments.put(rs.getInt("id"), punishment);
                }
            }
        }

        // Same mapping as above, limited to REPORT rows.
        if (cachedValues.getBoolean("module_reports")) {
            String sql = "SELECT id,type,uuid,punisher,unbanner,time,end,ip,reason,active,server FROM nm_punishments WHERE type = ?";

            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                ps.setInt(1, Punishment.Type.REPORT.getId());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    if (getType(rs.getInt("type")) == null) {
                        continue;
                    }

                    UUID unbanner = null;

                    if (rs.getObject("unbanner") != null) {
                        unbanner = UUID.fromString(rs.getString("unbanner"));
                    }

                    long end = 0L;

                    if (rs.getObject("end") != null) {
                        end = rs.getLong("end");
                    }

                    String server = null;

                    if (rs.getObject("server") != null) {
                        server = rs.getString("server");
                    }

                    Punishment punishment = new NMPunishment(rs.getInt("id"), getType(rs.getInt("type")), UUID.fromString(rs.getString("uuid")), UUID.fromString(rs.getString("punisher")), unbanner, rs.getLong("time"), end, rs.getString("ip"), server, rs.getString("reason"), rs.getBoolean("active"));
                    punishments.put(rs.getInt("id"), punishment);
                }
            }
        }
    }

    @Override
    public ConcurrentHashMap<Integer, Punishment> getPunishments() {
        // Callers get the live map, so changes they make alter the cache itself.
        return punishments;
    }

    // Linear search over the enum. Returns null for an unknown id, which reload uses to skip the
    // row.
    public Punishment.Type getType(int id) {
        for (Punishment.Type type : Punishment.Type.values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    @Override
    public ArrayList<Punishment> getPunishment(Punishment.Type type) {
        // This local list shadows the field of the same name.
        ArrayList<Punishment> punishments = new ArrayList<>();

        for (Punishment punishment : getPunishments().values()) {
            // The stored type is never null here, because reload skips rows whose type is unknown.
            if (punishment.getType().equals(type)) {
                punishments.add(punishment);
            }
        }

        return punishments;
    }

    @Override
    public Punishment getPunishment(Integer id) {
        // Returns null for any id that is not cached. Nothing is loaded from the database here.
        if (!getPunishments().containsKey(id)) {
            return null;
        }

        return getPunishments().get(id);
    }

    @Override
    public int getLatestID() {
        int result = 0;

        try {
            // supplyAsync without an executor runs on the common ForkJoinPool, and get() blocks
            // the caller until the query finishes. An interrupt or failure is printed and gives 0.
            result = CompletableFuture.supplyAsync(this::getLatestIDSQL).get();
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    // Returns the highest id plus one, so a top id of 41 gives 42. Returns 0 for an empty table or
    // an SQL error.
    private int getLatestIDSQL() {
        // Only the first row of the descending order is read, so ids 3, 9 and 41 give 41, which is
        // returned as 42.
        String sql = "SELECT id FROM nm_punishments ORDER BY id DESC";

        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return (rs.getInt("id") + 1);
                }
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
