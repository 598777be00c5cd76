package me.Pelvivex.NetworkManagerBridge.utils.schedulers;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.Scheduler;

/**
 * The plugin's Scheduler on top of the Bukkit scheduler. Periods and delays are given in seconds
 * (20 ticks each); repeating and delayed tasks run on the main thread.
 */
public class BukkitScheduler implements Scheduler {

    private final NetworkManagerBridge networkManagerBridge;

    public BukkitScheduler(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * With sameThread the runnable runs at once on the calling thread, otherwise on Bukkit's async
     * pool.
     */
    @Override
    public void runAsync(Runnable runnable, Boolean sameThread) {
        if (sameThread) {
            runnable.run();
        } else {
            getNetworkManagerBridge().getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), runnable);
        }
    }

    /**
     * The first run is on the next tick, then one every period seconds. Returns the task id for
     * stopRepeating.
     */
    @Override
    public int runRepeating(Runnable runnable, int period) {
        return getNetworkManagerBridge().getServer().getScheduler().scheduleSyncRepeatingTask(getNetworkManagerBridge(), runnable, 0L, period * 20L);
    }

    @Override
    public void runDelayed(Runnable runnable, long delay) {
        getNetworkManagerBridge().getServer().getScheduler().runTaskLater(getNetworkManagerBridge(), runnable, delay * 20L);
    }

    @Override
    public void stopRepeating(int id) {
        getNetworkManagerBridge().getServer().getScheduler().cancelTask(id);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
