/*
 * Answers placeholder queries about network players. Ticket-account lookups and the session count
 * go to MySQL through the bridge's connection. Playtimes are read from the in-memory player cache
 * instead. Each SQL failure is printed and turned into a default value: false or 0.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks.placeholders;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class NetworkManagerPlaceholders {
    private final NetworkManagerBridge networkManagerBridge;

    public NetworkManagerPlaceholders(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Returns a one-element list that starts as false. It is true only if the account row is
     * found.
     */
    public ArrayList<Boolean> hasTicketAccount(String uuid) {
        // The list is seeded with false so index 0 exists for the query callback to overwrite.
        ArrayList<Boolean> found = new ArrayList<>();
        found.add(false);
        // The lookup runs on the calling thread, so the list holds the answer when it is returned.
        getNetworkManagerBridge().getScheduler().runAsync(() -> {
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
                    .prepareStatement("SELECT uuid FROM nm_tickets_accounts WHERE uuid=?")) {
                ps.setString(1, uuid);
                ResultSet resultSet = ps.executeQuery();
                // Only a matching row flips the flag; no row or an SQL error leaves it false.
                if (resultSet.next())
                    found.set(0, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }, true);
        return found;
    }

    public LinkedHashMap<String, Long> getTopPlayTimes() {
        LinkedHashMap<String, Long> playtime = new LinkedHashMap<>();
        // Values are the raw cached playtimes, with no filtering or unit conversion. Order follows
        // the cache's iteration, and a repeated UUID string overwrites the earlier entry.
        getNetworkManagerBridge().getCacheManager().getCachedPlayer().getPlayers().values().forEach(player -> {
            Integer playtimeval = player.getPlaytime();
            playtime.put(player.getUuid().toString(), playtimeval.longValue());
        });

        return playtime;
    }

    public Integer getSessions() {
        try {
            // supplyAsync runs the query on the common pool, but get() blocks the caller until the
            // count arrives. Interruption or a failure falls through to 0.
            return CompletableFuture.supplyAsync(this::getSessionsSQL).get();
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    private Integer getSessionsSQL() {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
                .prepareStatement("SELECT COUNT(*) as total FROM nm_sessions;")) {
            ResultSet rs = ps.executeQuery();
            // COUNT(*) yields one row with the number of session rows. Zero is returned if no row
            // comes back or the query throws.
            if (rs.next()) {
                return rs.getInt("total");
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
