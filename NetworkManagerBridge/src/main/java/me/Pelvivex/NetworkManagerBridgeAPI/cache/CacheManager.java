/*
 * Declares the access point to the bridge's caches. getModule looks a CacheModule up by name and
 * returns null when none matches. Seven typed getters return the language, player, punishment,
 * server, tag, ticket and value caches directly.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.cache;

import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

/**
 * Holds the cache modules.
 */
public interface CacheManager {

    /**
     * Returns the module of that name, or null.
     */
    CacheModule getModule(String name);

    CachedLanguages getCachedLanguages();

    CachedPlayer getCachedPlayer();

    CachedPunishments getCachedPunishments();

    CachedServers getCachedServers();

    CachedTags getCachedTags();

    CachedTickets getCachedTickets();

    CachedValues getCachedValues();

}
