// Stand-in for PlaceholderAPI: a placeholder hook a plug-in registers under one identifier.
package me.clip.placeholderapi.external;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public abstract class EZPlaceholderHook {

    private final String identifier;

    /**
     * The plug-in is the hook's owner; the stand-in keeps no record of it.
     */
    public EZPlaceholderHook(Plugin plugin, String identifier) {
        this.identifier = identifier;
    }

    /**
     * Registers this hook, so that %identifier_params% reaches onPlaceholderRequest with params.
     */
    public boolean hook() {
        return PlaceholderAPI.registerPlaceholderHook(identifier, this);
    }

    /**
     * Answers one placeholder for the player; null leaves it as written.
     */
    public abstract String onPlaceholderRequest(Player player, String identifier);
}
