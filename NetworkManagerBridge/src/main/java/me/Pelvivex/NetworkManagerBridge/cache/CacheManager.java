/*
 * Keeps a fixed list of cache modules and refreshes them on a timer. init builds the modules and
 * installs a permission manager. It then starts a repeating task that hands a full reload to an
 * async thread, and forceReload triggers the same reload on demand. A reload optionally probes the
 * database, then reloads each module in list order and logs how long each took. Callers look
 * modules up by case-insensitive name through getModule or the typed getters, which cast the
 * result.
 */
package me.Pelvivex.NetworkManagerBridge.cache;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedCommands;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.NMPermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;

import org.bukkit.Bukkit;

public class CacheManager {

    private NetworkManagerBridge networkManagerBridge;
    /**
     * List order is reload order: CachedValues is added first, so modules that read its values,
     * such as CachedCommands, see fresh data in the same pass.
     */
    private ArrayList<CacheModule> cacheModules;
    /**
     * Set to true once the first scheduled reload finishes and never reset.
     */
    private Boolean isStarted = false;
    /**
     * Task id returned by Bukkit for the repeating reload task.
     */
    private int scheduler;

    public CacheManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    public void init(){
        cacheModules = new ArrayList<>();
        cacheModules.add(new CachedValues(getNetworkManagerBridge()));
        cacheModules.add(new CachedPunishment(getNetworkManagerBridge()));
        cacheModules.add(new CachedPlayer(getNetworkManagerBridge()));
        cacheModules.add(new CachedPermissions(getNetworkManagerBridge()));
        cacheModules.add(new CachedCommands(getNetworkManagerBridge()));
        cacheModules.add(new CachedTickets(getNetworkManagerBridge()));
        cacheModules.add(new CachedTags(getNetworkManagerBridge()));
        getNetworkManagerBridge().setPermissionManager(new NMPermissionManager(getNetworkManagerBridge().getMySQL(), getNetworkManagerBridge()));
        start();
    }

    /**
     * Synchronized so a forced reload and a scheduled one cannot run at the same time on their
     * separate async threads.
     */
    private synchronized void reload(){
        if(getNetworkManagerBridge().getMySQL().hasConnectionCheck()){
            // Probe the connection and reconnect if the query fails
            try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("select 1 from nm_players")) {
                ps.executeQuery();
            } catch (SQLException ex) {
                // The debug line is logged only when reconnect reports success; the module reloads
                // below run either way.
                if(getNetworkManagerBridge().getMySQL().reconnect()) {
                    getNetworkManagerBridge().debug("Reconnected to MySQL Database");
                }
            }
        }
        for(CacheModule cacheModule : getCacheModules()){
            long time = System.currentTimeMillis();
            // Exceptions are caught per module, so one failing module does not stop the rest from
            // reloading.
            try {
                cacheModule.reload();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            getNetworkManagerBridge().debug("§c|  §7Reload of §c" + cacheModule.getName() + " §7took " + (System.currentTimeMillis() - time) + "ms");
        }
    }

    private void start(){
        // Reload all modules asynchronously every two minutes (in ticks)
        this.scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(getNetworkManagerBridge(), () -> {
            // The main-thread timer only spawns this async task, which keeps the database work off
            // the main thread; the timer starts with delay 0 and repeats every 20*60*2 = 2400
            // ticks.
            getNetworkManagerBridge().getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
                long time = System.currentTimeMillis();
                reload();
                if(!isStarted){
                    isStarted = true;
                }
                getNetworkManagerBridge().debug("§c|  §7Cache reload took§c " + (System.currentTimeMillis() - time) + "ms");
            });
        }, 0, (20*60)*2);
    }

    public void forceReload(){
        // Leaves the timer's schedule unchanged; if a scheduled reload holds reload's lock, this
        // one waits for it to finish.
        Bukkit.getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), this::reload);
    }

    public ArrayList<CacheModule> getCacheModules() {
        return cacheModules;
    }

    /**
     * Compares each module's name ignoring case; the first match wins and null is returned when
     * nothing matches.
     */
    public CacheModule getModule(String name){
        for(CacheModule cacheModule : getCacheModules()){
            if (cacheModule.getName().equalsIgnoreCase(name))
                return cacheModule;
        }
        return null;
    }

    /**
     * Each typed getter casts whatever getModule returns for its fixed name, so a missing module
     * comes back as null.
     */
    public CachedCommands getCachedCommands(){
        return (CachedCommands) getModule("Commands");
    }

    public CachedPermissions getCachedPermissions(){
        return (CachedPermissions) getModule("Permissions");
    }

    public CachedPlayer getCachedPlayer(){
        return (CachedPlayer) getModule("Player");
    }

    public CachedPunishment getCachedPunishments(){
        return (CachedPunishment) getModule("Punishments");
    }

    public CachedTags getCachedTags(){
        return (CachedTags) getModule("Tags");
    }

    public CachedTickets getCachedTickets(){
        return (CachedTickets) getModule("Tickets");
    }

    public CachedValues getCachedValues(){
        return (CachedValues) getModule("Values");
    }

    public Boolean isStarted() {
        return isStarted;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
