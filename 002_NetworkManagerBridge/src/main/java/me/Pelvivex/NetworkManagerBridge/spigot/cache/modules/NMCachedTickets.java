package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.tickets.NMTicket;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

public class NMCachedTickets extends CacheModule implements CachedTickets {

    private final NetworkManagerBridge networkManagerBridge;

    private final ArrayList<Ticket> tickets;

    public NMCachedTickets(NetworkManagerBridge networkManagerBridge) {
        super("Tickets");
        this.networkManagerBridge = networkManagerBridge;
        this.tickets = new ArrayList<>();
    }

    @Override
    public void reload() {
        NMCachedValues cachedValues = (NMCachedValues) getNetworkManagerBridge().getCacheManager().getModule("Values");
        // Tickets load only when the Values setting "module_tickets" reads "1" (case-insensitive).
        // Values must already be loaded, since the setting is read straight from it.
        if(cachedValues.getObject("module_tickets").toString().equalsIgnoreCase("1")) {
            // The list is cleared before the query. A failed query leaves it empty, or holding
            // only the rows read before the failure.
            tickets.clear();
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT id, creator, title, message, creation, priority, last_answer, last_update, assigned_from, assigned_to, assigned_on, closed_by, closed_on, active FROM nm_tickets_tickets")) {
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // The creator column must hold a UUID string; UUID.fromString throws on
                        // anything else.
                        tickets.add(new NMTicket(rs.getInt("id"), UUID.fromString(rs.getString("creator")), rs.getString("title"), rs.getString("message"), rs.getLong("creation"), rs.getInt("priority"), rs.getString("last_answer"), rs.getLong("last_update"), rs.getString("assigned_from"), rs.getString("assigned_to"), rs.getLong("assigned_on"), rs.getString("closed_by"), rs.getLong("closed_on"), rs.getBoolean("active")));
                    }
                }
            }catch(SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public ArrayList<Ticket> getTickets() {
        // Returns the live list, so callers see every later reload.
        return this.tickets;
    }

    @Override
    public Ticket getTicket(Integer id) {
        for(Ticket ticket : getTickets()) {
            // Linear scan: the first ticket with an equal id wins, and null is returned when none
            // match.
            if(ticket.getId().equals(id)) return ticket;
        }
        return null;
    }

    @Override
    public Ticket.Priority getPriority(int priority) {
        for(Ticket.Priority type : Ticket.Priority.values()) {
            // Maps a stored priority number to its enum constant, or null if no constant carries
            // it.
            if(type.getPriority() == priority) return type;
        }
        return null;
    }

    public NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }

}
