/*
 * Hook module for the Citizens plugin. Its load() schedules a task that, if the hook is enabled,
 * stores the Citizens plugin instance, registers the NPC listener and starts the repeating
 * ServerNPCTask.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.NPCListener;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.taks.ServerNPCTask;

import net.citizensnpcs.api.CitizensPlugin;

public class CitizensHook extends PluginHookModule {

    private final NetworkManagerBridge networkManagerBridge;
    private CitizensPlugin citizens;

    CitizensHook(NetworkManagerBridge networkManagerBridge) {
        super("Citizens");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void load() {
        // The work runs through the plugin scheduler with a zero delay, so the enabled check and
        // the Citizens lookup happen when the scheduler runs the task, not inside load() itself.
        getNetworkManagerBridge().getScheduler().runDelayed(() -> {
            if (isEnabled()) {
                citizens = (CitizensPlugin) getNetworkManagerBridge().getServer().getPluginManager().getPlugin("Citizens");
                getNetworkManagerBridge().registerEvents(getNetworkManagerBridge(), new NPCListener(getNetworkManagerBridge()));
                getNetworkManagerBridge().getScheduler().runRepeating(new ServerNPCTask(getNetworkManagerBridge()), 2);
            }
        }, 0L);
    }

    /**
     * Returns null until the scheduled task has run and found the hook enabled.
     */
    public CitizensPlugin getCitizens() {
        return citizens;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
