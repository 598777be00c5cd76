/*
 * Hook module for MVdWPlaceholderAPI. Its load() schedules a task that, if the hook is enabled,
 * creates this plugin's MVdW placeholder integration and logs the hook to the console.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.placeholders.NetworkManagerMVdWPlaceholderAPI;

public class MVdWPlaceholderAPIHook extends PluginHookModule {

    private final NetworkManagerBridge networkManagerBridge;

    MVdWPlaceholderAPIHook(NetworkManagerBridge networkManagerBridge) {
        super("MVdWPlaceholderAPI");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void load() {
        // Deferred through the scheduler with zero delay, so the enabled check and the placeholder
        // creation happen when the task runs, not during load().
        getNetworkManagerBridge().getScheduler().runDelayed(() -> {
            if (isEnabled()) {
                new NetworkManagerMVdWPlaceholderAPI(getNetworkManagerBridge());
                getNetworkManagerBridge().msg("console", "§c| §7NetworkManagerBridge hooked into §c" + getName());
            }
        }, 0L);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
