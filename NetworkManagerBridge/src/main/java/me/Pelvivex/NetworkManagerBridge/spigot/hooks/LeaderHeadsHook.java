/*
 * Hook module for the LeaderHeads plugin. Its load() schedules a task that, if the hook is
 * enabled, creates the LeaderHeadsPlayTimeTop integration and logs the hook to the console.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.leaderheads.LeaderHeadsPlayTimeTop;

public class LeaderHeadsHook extends PluginHookModule {

    private final NetworkManagerBridge networkManagerBridge;

    LeaderHeadsHook(NetworkManagerBridge networkManagerBridge) {
        super("LeaderHeads");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void load() {
        // Deferred through the scheduler with zero delay; the console message only appears when
        // the enabled check passes inside that task.
        getNetworkManagerBridge().getScheduler().runDelayed(() -> {
            if (isEnabled()) {
                new LeaderHeadsPlayTimeTop(getNetworkManagerBridge());
                getNetworkManagerBridge().msg("console", "§c| §7NetworkManagerBridge hooked into §c" + getName());
            }
        }, 0L);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
