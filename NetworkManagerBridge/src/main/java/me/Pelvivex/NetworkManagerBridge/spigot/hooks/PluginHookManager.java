/*
 * Creates a fixed set of plugin hook modules, loads each in list order, and lets callers find a
 * module by its name. init() must run before the getters are used, because the module list is only
 * created there and is null before it.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class PluginHookManager {

    private final NetworkManagerBridge networkManagerBridge;

    private ArrayList<PluginHookModule> pluginHookModules;


    public PluginHookManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Modules load in the order added: Vault's load does its work at once, while the others only
     * schedule theirs, so Vault registration happens before any of them.
     */
    public void init() throws NoClassDefFoundError{
        pluginHookModules = new ArrayList<PluginHookModule>();
        pluginHookModules.add(new VaultHook(getNetworkManagerBridge()));
        pluginHookModules.add(new ImporterHook(getNetworkManagerBridge()));
        pluginHookModules.add(new LeaderHeadsHook(getNetworkManagerBridge()));
        pluginHookModules.add(new MVdWPlaceholderAPIHook(getNetworkManagerBridge()));
        pluginHookModules.add(new CitizensHook(getNetworkManagerBridge()));
        start();
    }

    private void start() {
        for (PluginHookModule pluginHookModule : getPluginHookModules()) {
            pluginHookModule.load();
        }
    }

    public ArrayList<PluginHookModule> getPluginHookModules() {
        return pluginHookModules;
    }

    /**
     * Linear search by exact, case-sensitive name; an unknown name returns null, e.g. "citizens"
     * does not match "Citizens".
     */
    public PluginHookModule getPluginHookModule(String name) {
        for (PluginHookModule pluginHookModule : getPluginHookModules()) {
            if (pluginHookModule.getName().equals(name)) {
                return pluginHookModule;
            }
        }
        return null;
    }

    /**
     * The cast holds while the only module named Citizens is a CitizensHook; the result is null if
     * no such module exists.
     */
    public CitizensHook getCitizensHook() {
        return (CitizensHook) getPluginHookModule("Citizens");
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
