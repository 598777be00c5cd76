/*
 * Base for a hook into another plug-in: subclasses supply load(), and the stored name is checked
 * against the server's plug-in manager to report whether that plug-in is enabled.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

/**
 * A hook into another server plug-in, named after that plug-in.
 */
public abstract class PluginHookModule {

    private final String name;

    public PluginHookModule(String name) {
        this.name = name;
    }

    public abstract void load();

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        // Queried on every call, so nothing is cached.
        return NetworkManagerBridge.getInstance().getServer().getPluginManager().isPluginEnabled(getName());
    }

}
