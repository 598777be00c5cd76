package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

/**
 * The punishments and reports of the network, keyed by id.
 */
public interface CachedPunishments {

    ConcurrentHashMap<Integer, Punishment> getPunishments();

    ArrayList<Punishment> getPunishment(Punishment.Type type);

    Punishment getPunishment(Integer id);

    int getLatestID();

}
