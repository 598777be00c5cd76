package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

/**
 * The support tickets of the network, keyed by id.
 */
public interface CachedTickets {

    ConcurrentHashMap<Integer, Ticket> getTickets();

    void reload(Integer id);

    int getLatestID();

    Set<Ticket> getTicketsByCreator(UUID uuid);

}
