package me.Pelvivex.NetworkManagerBridge.util.api;

import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.PermissionManager;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.util.Player;

/**
 * Main API for all of the NetworkManagerBridgeAPI calls and integrations.
 */
public class NetworkManagerBridgeAPI {

    public Player getPlayer(UUID target) {
        // The module is looked up on every call rather than stored, so each call uses whatever is
        // registered under "Player" now. A different type there throws ClassCastException, and
        // null throws NullPointerException.
        CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
        return cachedPlayer.getPlayer(target);
    }

    public Player getPlayer(String target) {
        CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
        return cachedPlayer.getPlayer(target);
    }

    public ArrayList<Player> getCachedPlayers() {
        CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
        return cachedPlayer.getPlayers();
    }

    public ArrayList<Punishment> getCachedPunishments() {
        // The key is plural "Punishments", unlike the singular "Player" key, and must match the
        // registered name exactly.
        CachedPunishment cachedPunishment = (CachedPunishment) NetworkManagerBridge.getCacheManager().getModule("Punishments");
        return cachedPunishment.getPunishments();
    }

    public PermissionManager getPermissionManager() {
        return NetworkManagerBridge.getPermissionManager();
    }
}
