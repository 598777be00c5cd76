/*
 * Declares the player cache. Players are found by UUID or by name, with overloads that take a
 * sameThread flag, and a name and a UUID can each be looked up from the other. The backing
 * ConcurrentHashMap is keyed by UUID, and a tag id can be set for one player or reset by tag id.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * The players of the network, loaded from the database when first asked for.
 */
public interface CachedPlayer {

    Player getPlayer(UUID uuid);

    Player getPlayer(UUID uuid, Boolean sameThread);

    Player getPlayer(String playerName);

    Player getPlayer(String playerName, Boolean sameThread);

    String getName(UUID uuid);

    UUID getUUID(String playerName);

    ConcurrentHashMap<UUID, Player> getPlayers();

    void reloadPlayer(UUID uuid);

    void updatePlayerTagID(UUID uuid, Integer tagid, Boolean sameThread);

    void resetTagsIDByTagID(Integer tagid);

}
