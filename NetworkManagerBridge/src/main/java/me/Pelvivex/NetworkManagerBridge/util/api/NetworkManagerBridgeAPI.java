/*
 * Gives outside code read access to the bridge's player and punishment caches and to its
 * permission manager. Each lookup asks the bridge's cache manager for a module by name on every
 * call and casts it to the expected cache type, so the names "Player" and "Punishments" must match
 * the modules the cache manager holds.
 */
package me.Pelvivex.NetworkManagerBridge.util.api;

import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.util.Player;

public class NetworkManagerBridgeAPI {

	private NetworkManagerBridge networkManagerBridge;
	
	public NetworkManagerBridgeAPI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}
	
	/**
	 * Both player lookups and getCachedPlayers read from the same "Player" module; a module of
	 * another type under that name would make the cast throw ClassCastException.
	 */
	public Player getPlayer(UUID uuid) {
		CachedPlayer cachedPlayer = (CachedPlayer)getNetworkManagerBridge().getCacheManager().getModule("Player");
		return cachedPlayer.getPlayer(uuid);
	}
	
	public Player getPlayer(String name) {
		CachedPlayer cachedPlayer = (CachedPlayer)getNetworkManagerBridge().getCacheManager().getModule("Player");
		return cachedPlayer.getPlayer(name);
	}
	
	public ArrayList<Player> getCachedPlayers() {
		CachedPlayer cachedPlayer = (CachedPlayer)getNetworkManagerBridge().getCacheManager().getModule("Player");
		return cachedPlayer.getPlayers();
	}
	
	/**
	 * Reads the module named "Punishments", plural, unlike the singular "Player" name used above.
	 */
	public ArrayList<Punishment> getCachedPunishments() {
		CachedPunishment cachedPunishment = (CachedPunishment)getNetworkManagerBridge().getCacheManager().getModule("Punishments");
		return cachedPunishment.getPunishments();
	}
	
	public PermissionManager getPermissionManager() {
		return getNetworkManagerBridge().getPermissionManager();
	}
	
	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}
	
}
