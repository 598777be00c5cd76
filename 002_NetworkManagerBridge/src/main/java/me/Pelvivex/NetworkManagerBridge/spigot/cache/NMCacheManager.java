package me.Pelvivex.NetworkManagerBridge.spigot.cache;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedCommands;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedLanguages;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPunishment;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedServers;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedTags;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedTickets;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedValues;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions.NMPermissionManager;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.MySQL;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheManager;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

/**
 * Holds the cache modules and reloads them all, one after another, on a repeating schedule. Each
 * module is looked up by the name it passes to CacheModule.
 */
public class NMCacheManager implements CacheManager {

	private final NetworkManagerBridge networkManagerBridge;
	private ArrayList<CacheModule> cacheModules;
	private Boolean isStarted = false;
	private int scheduler;
	
	
	public NMCacheManager(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}
	
	
	/**
	 * The order of modules is the reload order. Values must stay first, because Commands reads the
	 * cached values during the same pass.
	 */
	public void init() {
		cacheModules = new ArrayList<CacheModule>();
		cacheModules.add(new NMCachedValues(getNetworkManagerBridge()));
		cacheModules.add(new CachedCommands(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedPunishment(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedPlayer(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedLanguages(getNetworkManagerBridge()));
		cacheModules.add(new CachedPermissions(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedServers(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedTickets(getNetworkManagerBridge()));
		cacheModules.add(new NMCachedTags(getNetworkManagerBridge()));
		// The permission manager is set before start(), so it already exists when the first reload
		// runs.
		getNetworkManagerBridge().setPermissionManager(new NMPermissionManager((MySQL) getNetworkManagerBridge().getMySQL(), getNetworkManagerBridge()));
		start();
	}
	
	/**
	 * Synchronized so a forceReload() and a scheduled pass never run at the same time.
	 */
	private synchronized void reload() {
		// A cheap probe query. If it throws, the code reconnects before any module touches the
		// connection.
		if (getNetworkManagerBridge().getMySQL().hasConnectionCheck()) {
			try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("select 1 from nm_players")) {
				ps.executeQuery();
			} catch (SQLException ex) {
				if (getNetworkManagerBridge().getMySQL().reconnect())
					getNetworkManagerBridge().debug("Reconnected to MySQL Database");
			}
		}

		for (CacheModule cacheModule : getCacheModules()) {
			long time = System.currentTimeMillis();
			// Only SQLException is caught, so one module's SQL failure doesn't stop the rest. Any
			// other exception ends the whole pass.
			try {
				cacheModule.reload();
			} catch (java.sql.SQLException ex) {
				ex.printStackTrace();
			}
			getNetworkManagerBridge().debug("§c|  §7Reload of §c" + cacheModule.getName() + " §7took " + (System.currentTimeMillis() - time) + "ms");
		}
	}
	
	private void start() {
		// The repeating task only hands the work to runAsync, which keeps the database reads off
		// the repeating task itself.
		scheduler = getNetworkManagerBridge().getScheduler().runRepeating(() -> {
			getNetworkManagerBridge().getScheduler().runAsync(() -> {
				long time = System.currentTimeMillis();
				reload();
				// Becomes true only after the first full pass has finished, even if a module
				// failed with an SQLException.
				if (!isStarted)
					isStarted = true;
				getNetworkManagerBridge().debug("§c|  §7Cache reload took§c " + (System.currentTimeMillis() - time) + "ms");
			}, false);
		}, 2 * 60);
	}
	
	/**
	 * This reload shares the lock with the scheduled one, so it waits for any pass already
	 * running.
	 */
	public void forceReload() {
		getNetworkManagerBridge().getScheduler().runAsync(this::reload, false);
	}
	
	public ArrayList<CacheModule> getCacheModules() {
		return cacheModules;
	}
	
	/**
	 * Matches names case-insensitively and returns null when no module matches. It must not be
	 * called before init(), because the list is still null then.
	 */
	public CacheModule getModule(String name) {
		for (CacheModule cacheModule : getCacheModules()) {
			if (cacheModule.getName().equalsIgnoreCase(name))
				return cacheModule;
		}
		return null;
	}
	
	/**
	 * The typed getters below cast the result. A missing module gives null, and a module of
	 * another type under that name throws ClassCastException.
	 */
	public CachedCommands getCachedCommands() {
		return (CachedCommands) getModule("Commands");
	}
	
	public CachedPermissions getCachedPermissions() {
		return (CachedPermissions) getModule("Permissions");
	}
	
	@Override
	public CachedLanguages getCachedLanguages() {
		return (CachedLanguages) getModule("Languages");
	}
	
	@Override
	public CachedPlayer getCachedPlayer() {
		return (CachedPlayer) getModule("Player");
	}
	
	@Override
	public CachedPunishments getCachedPunishments() {
		return (CachedPunishments) getModule("Punishments");
	}
	
	@Override
	public CachedServers getCachedServers() {
		return (CachedServers) getModule("Servers");
	}
	
	@Override
	public CachedTags getCachedTags() {
		return (CachedTags) getModule("Tags");
	}
	
	@Override
	public CachedTickets getCachedTickets() {
		return (CachedTickets) getModule("Tickets");
	}
	
	@Override
	public CachedValues getCachedValues() {
		return (CachedValues) getModule("Values");
	}
	
	public Boolean isStarted() {
		return isStarted;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}

}
