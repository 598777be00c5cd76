/*
 * Builds a fixed list of cache modules, installs a permission manager, and then refreshes every
 * module from MySQL on a repeating schedule. init() must run before any lookup, because getModule
 * and the typed getters search the list it creates. Each scheduled tick starts an asynchronous
 * pass through reload(). That pass first probes the connection, then reloads the modules one at a
 * time in list order. forceReload() starts the same pass once, on demand. The typed getters find a
 * module by name, ignoring case, and cast it to the requested type.
 */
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
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

public class NMCacheManager implements CacheManager {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Created by init() and null until then, so getModule and every typed getter need init() to
     * have run first. The insertion order is also the order in which reload() refreshes the
     * modules.
     */
    private ArrayList<CacheModule> cacheModules;
    /**
     * Becomes true after the first scheduled pass finishes and then stays true; passes started by
     * forceReload() never set it.
     */
    private Boolean isStarted = false;
    /**
     * Id returned by the scheduler for the repeating reload task.
     */
    private int reloadTaskId;

    public NMCacheManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Initialise the CacheModules
     */
    public void init() {
        cacheModules = new ArrayList<>();
        //Do not alter order of first two lines.
        cacheModules.add(new NMCachedValues(getNetworkManagerBridge()));
        cacheModules.add(new CachedCommands(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedPunishment(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedPlayer(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedLanguages(getNetworkManagerBridge()));
        cacheModules.add(new CachedPermissions(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedServers(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedTickets(getNetworkManagerBridge()));
        cacheModules.add(new NMCachedTags(getNetworkManagerBridge()));
        // The MySQL wrapper is cast to the plugin's own MySQL class before it is handed over, so
        // getMySQL() must return that type or this line throws ClassCastException.
        getNetworkManagerBridge().setPermissionManager(new NMPermissionManager((MySQL) getNetworkManagerBridge().getMySQL(), getNetworkManagerBridge()));
        // Nothing is reloaded here. The first pass runs when the repeating task first fires, and until
        // then the modules hold only what their constructors set up.
        start();
    }

    /**
     * Reload all the CacheModules
     */
    private synchronized void reload() {
        // reload() is synchronized on this manager, so a forced pass and a scheduled pass never
        // run at the same time. When connection checks are enabled, a cheap probe query runs
        // first. If the probe throws SQLException, a reconnect is tried and only a successful one
        // is logged. The module reloads run either way.
        if (getNetworkManagerBridge().getMySQL().hasConnectionCheck())
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("select 1 from nm_players")) {
                ps.executeQuery();
            } catch (SQLException ex) {
                if (getNetworkManagerBridge().getMySQL().reconnect())
                    getNetworkManagerBridge().debug("Reconnected to MySQL Database");
            }
        // Modules reload one after another in list order. An SQLException from one module is
        // printed and the loop moves on, so a failing table does not stop the rest; other
        // exception types are not caught here.
        for (CacheModule cacheModule : getCacheModules()) {
            long time = System.currentTimeMillis();
            try {
                cacheModule.reload();
            } catch (SQLException ex1) {
                ex1.printStackTrace();
            }
            // The time is logged even when the module failed; for example, a start at 1000 and a
            // log at 1045 reports 45ms.
            getNetworkManagerBridge().debug("§c|  §7Reload of §c" + cacheModule.getName() + " §7took " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    /**
     * Run the reload() repeatedly
     */
    private void start() {
        // Each scheduled tick only hands the work to runAsync, so the database queries run off the
        // scheduling task. The returned id is kept in reloadTaskId.
        reloadTaskId = getNetworkManagerBridge().getScheduler().runRepeating(() -> getNetworkManagerBridge().getScheduler().runAsync(() -> {
            long time = System.currentTimeMillis();
            this.reload();
            // The flag is set only after a full pass, so isStarted() stays false while the modules
            // still hold only their constructor defaults.
            if (!isStarted)
                isStarted = true;
            getNetworkManagerBridge().debug("§c|  §7Cache reload took§c " + (System.currentTimeMillis() - time) + "ms");
        }, false), 120);
    }

    /**
     * Force Reload the CacheManager Async
     */
    public void forceReload() {
        // Hands one extra reload() pass to runAsync. That pass waits for the lock if another pass
        // is running, and it does not touch isStarted.
        getNetworkManagerBridge().getScheduler().runAsync(this::reload, false);
    }

    public ArrayList<CacheModule> getCacheModules() {
        return cacheModules;
    }

    @Override
    public CacheModule getModule(String s) {
        // Linear, case-insensitive match on getName(). The first match wins, and null comes back
        // when nothing matches, so the typed getters below also return null for an absent name.
        for (CacheModule cacheModule : getCacheModules()) {
            if (cacheModule.getName().equalsIgnoreCase(s)) {
                return cacheModule;
            }
        }
        return null;
    }

    /**
     * Each typed getter relies on the module registered under that name being of the cast type; a
     * mismatch throws ClassCastException.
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

    /**
     * Returns the boxed flag, which is never null because the field starts as false.
     */
    public Boolean isStarted() {
        return isStarted;
    }

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
    
}
