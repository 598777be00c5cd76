/*
 * Hands callers the plugin's player lookups, its cached modules and its permission manager by
 * forwarding each call to the NetworkManagerBridge given at construction. The cache getters go one
 * step further, through the plugin's cache manager, so they reflect whatever modules that manager
 * holds when called.
 */
package me.Pelvivex.NetworkManagerBridge.utils.api;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * Thin facade over the plugin instance. Every getter looks up the manager at call time, so nothing
 * is held here.
 */
public class NetworkManagerBridgeAPI {

    /**
     * The only state here, set once by the constructor and never reassigned.
     */
    private NetworkManagerBridge networkManagerBridge;

    public NetworkManagerBridgeAPI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    public Player getPlayer(UUID uuid) {
        // Both getPlayer overloads delegate to the plugin, so what an unknown UUID or name returns
        // is decided there, not here.
        return getNetworkManagerBridge().getPlayer(uuid);
    }

    public Player getPlayer(String name) {
        return getNetworkManagerBridge().getPlayer(name);
    }

    /**
     * Returns the CachedPlayer module from the cache manager, despite the plural name.
     */
    public CachedPlayer getCachedPlayers() {
        return getNetworkManagerBridge().getCacheManager().getCachedPlayer();
    }

    public CachedPunishments getCachedPunishments() {
        return getNetworkManagerBridge().getCacheManager().getCachedPunishments();
    }

    public CachedTags getCachedTags() {
        return getNetworkManagerBridge().getCacheManager().getCachedTags();
    }

    public PermissionManager getPermissionManager() {
        // Comes straight from the plugin, unlike the cached modules, which come through the cache
        // manager.
        return getNetworkManagerBridge().getPermissionManager();
    }

    public CachedValues getCachedValues() {
        return getNetworkManagerBridge().getCacheManager().getCachedValues();
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
