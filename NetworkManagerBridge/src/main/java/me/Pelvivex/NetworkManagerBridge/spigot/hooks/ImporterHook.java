/*
 * Hook module for the Importer plugin. Its load() schedules a task that, if the hook is enabled,
 * creates a bys1Importer for this plugin and logs the hook to the console.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.importer.bys1Importer;

public class ImporterHook extends PluginHookModule {

    private final NetworkManagerBridge networkManagerBridge;

    ImporterHook(NetworkManagerBridge networkManagerBridge) {
        super("Importer");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void load() {
        // Deferred through the scheduler with zero delay, so isEnabled() is checked when the task
        // runs, not when load() is called.
        getNetworkManagerBridge().getScheduler().runDelayed(() -> {
            if (isEnabled()) {
                new bys1Importer(getNetworkManagerBridge());
                getNetworkManagerBridge().msg("console", "§c| §7NetworkManagerBridge hooked into §c" + getName());
            }
        }, 0L);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
