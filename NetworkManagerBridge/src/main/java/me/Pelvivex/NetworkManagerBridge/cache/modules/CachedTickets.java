/*
 * Mirrors the nm_tickets_tickets table as a list of Ticket objects, reloaded only while the
 * "module_tickets" value is "1". Unlike the other modules here, reload empties the list first and
 * prints SQL errors instead of throwing them. getTicket searches the list by ID, and getPriority
 * maps a stored number to a Ticket.Priority constant.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.modules.tickets.Ticket;

public class CachedTickets extends CacheModule {

    private NetworkManagerBridge networkManagerBridge;
    private ArrayList<Ticket> tickets;

    public CachedTickets(NetworkManagerBridge networkManagerBridge) {
        super("Tickets");
        this.networkManagerBridge = networkManagerBridge;
        tickets = new ArrayList<Ticket>();
    }

    @Override
    public void reload() {
        CachedValues cachedValues = ((CachedValues) getNetworkManagerBridge().getCacheManager().getModule("Values"));
        if (cachedValues.getObject("module_tickets").toString().equalsIgnoreCase("1")) {
            // Clearing before the query means readers see an empty or partly filled list during a
            // reload, and after a failed query.
            tickets.clear();
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, creator, title, message, creation, priority, last_answer, last_update, assigned_from, assigned_to, assigned_on, closed_by, closed_on, active FROM nm_tickets_tickets")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The creator column is parsed as a UUID, so a malformed value throws
                        // IllegalArgumentException, which the SQLException handler does not catch.
                        // Per JDBC, SQL NULL in the long columns reads as 0 and in active as
                        // false.
                        tickets.add(new Ticket(rs.getInt("id"), UUID.fromString(rs.getString("creator")), rs.getString("title"), rs.getString("message"), rs.getLong("creation"), rs.getInt("priority"),
                                rs.getString("last_answer"), rs.getLong("last_update"), rs.getString("assigned_from"), rs.getString("assigned_to"), rs.getLong("assigned_on"),
                                rs.getString("closed_by"), rs.getLong("closed_on"), rs.getBoolean("active")));
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public ArrayList<Ticket> getTickets() {
        return tickets;
    }

    /**
     * Compares with equals, so a null id never matches and yields null.
     */
    public Ticket getTicket(Integer id) {
        for (Ticket ticket : getTickets()) {
            if (ticket.getId().equals(id)) {
                return ticket;
            }
        }
        return null;
    }


    /**
     * Returns the first constant whose number equals i, or null for an unknown number.
     */
    public Ticket.Priority getPriority(int i) {
        for (Ticket.Priority priority : Ticket.Priority.values()) {
            if (priority.getPriority() == i) {
                return priority;
            }
        }
        return null;
    }

    public NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
