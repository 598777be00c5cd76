// Stand-in for PlaceholderAPI: the plug-in itself, so that a plug-in named "PlaceholderAPI" is enabled.
package me.clip.placeholderapi;

import be.maximvdw.placeholderapi.MVdWPlaceholderAPI;

import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

public class PlaceholderAPIPlugin extends JavaPlugin {

    /**
     * The verb "placeholder" is one for both placeholder plug-ins (see MVdWPlaceholderAPI.placeholder).
     */
    @Override
    public void onEnable() {
        StandInServer.registerVerb("placeholder", MVdWPlaceholderAPI::placeholder);
    }
}
