/*
 * Caches rows of nm_tickets_tickets as Ticket objects keyed by id. A full reload fills the map
 * when module_tickets is "1" and empties it otherwise. reload(id) refreshes a single ticket. A
 * full reload only adds or replaces entries. getLatestID bypasses the cache and asks the database
 * directly for the next id.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.tickets.NMTicket;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

public class NMCachedTickets extends CacheModule implements CachedTickets {
    private final NetworkManagerBridge networkManagerBridge;
    private ConcurrentHashMap<Integer, Ticket> tickets;

    public NMCachedTickets(NetworkManagerBridge networkManagerBridge) {
        super("Tickets");

        this.networkManagerBridge = networkManagerBridge;
        tickets = new ConcurrentHashMap<>();
    }

    @Override
    public void reload() throws SQLException {
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();

        if (cachedValues.getBoolean("module_tickets")) {
            String sql = "SELECT id, creator, title, message, creation, priority, last_answer, last_update, assigned_from, assigned_to, assigned_on, closed_by, closed_on, active FROM nm_tickets_tickets";

            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
                ResultSet rs = ps.executeQuery();

                while (rs.next()) {
                    // creator must parse as a UUID, or UUID.fromString throws an unchecked
                    // exception out of reload. last_answer becomes a UUID only when its text is 36
                    // characters long, the hyphenated UUID form; any other non-null text gives
                    // null. A null closed_by stays null.
                    Ticket ticket = new NMTicket(
                            rs.getInt("id"),
                            UUID.fromString(rs.getString("creator")),
                            rs.getString("title"),
                            rs.getString("message"),
                            rs.getLong("creation"),
                            rs.getInt("priority"),
                            rs.getString("last_answer") != null && rs.getString("last_answer").length() == 36 ? UUID.fromString(rs.getString("last_answer")) : null,
                            rs.getLong("last_update"),
                            rs.getString("assigned_from"),
                            rs.getString("assigned_to"),
                            rs.getLong("assigned_on"),
                            rs.getString("closed_by") == null ? null : UUID.fromString(rs.getString("closed_by")),
                            rs.getLong("closed_on"),
                            rs.getBoolean("active")
                    );

                    // A non-null last_answer of another length is only logged. The ticket is still
                    // cached, with a null last answer.
                    if (rs.getString("last_answer") != null && rs.getString("last_answer").length() != 36) {
                        getNetworkManagerBridge().getLogger().warning("Ticket with id: " + ticket.getId() + " has a username in row last_answer instead of a UUID. Please correct this issue.");
                    }

                    getTickets().put(rs.getInt("id"), ticket);
                }
            }
        } else {
            // Disabling the module drops every cached ticket.
            getTickets().clear();
        }
    }

    @Override
    public void reload(Integer id) {
        String sql = "SELECT id, creator, title, message, creation, priority, last_answer, last_update, assigned_from, assigned_to, assigned_on, closed_by, closed_on, active FROM nm_tickets_tickets WHERE id=?";

        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement(sql)) {
            ps.setInt(1, id);

            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                Ticket ticket = new NMTicket(
                        rs.getInt("id"),
                        UUID.fromString(rs.getString("creator")),
                        rs.getString("title"),
                        rs.getString("message"),
                        rs.getLong("creation"),
                        rs.getInt("priority"),
                        rs.getString("last_answer") != null && rs.getString("last_answer").length() == 36 ? UUID.fromString(rs.getString("last_answer")) : null,
                        rs.getLong("last_update"),
                        rs.getString("assigned_from"),
                        rs.getString("assigned_to"),
                        rs.getLong("assigned_on"),
                        rs.getString("closed_by") == null ? null : UUID.fromString(rs.getString("closed_by")),
                        rs.getLong("closed_on"),
                        rs.getBoolean("active")
                );

                getTickets().put(rs.getInt("id"), ticket);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getLatestID() {
        int id = 0;

        try {
            // supplyAsync with no executor runs on the common fork-join pool, and get() blocks the
            // caller until the query ends. Interruption or failure yields 0.
            id = CompletableFuture.supplyAsync(this::getLatestIDSQL).get();
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
        }

        return id;
    }

    private int getLatestIDSQL() {
        // Descending order puts the highest id first, and the method returns it plus one. With ids
        // 4, 7 and 9, the result is 10. An empty table or an SQL error gives 0.
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id FROM nm_tickets_tickets ORDER BY id DESC")) {
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("id") + 1;
                }

                return 0;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    @Override
    public Set<Ticket> getTicketsByCreator(UUID uuid) {
        // Scans every cached ticket and compares creators with UUID.equals. A creator with no
        // tickets gets an empty set.
        Set<Ticket> tickets = new HashSet<>();

        for (Ticket ticket : getTickets().values()) {
            if (ticket.getCreator().equals(uuid)) {
                tickets.add(ticket);
            }
        }

        return tickets;
    }

    @Override
    public ConcurrentHashMap<Integer, Ticket> getTickets() {
        return tickets;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
