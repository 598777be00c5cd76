// Stand-in for PlaceholderAPI: the plug-in itself, so that a plug-in named "PlaceholderAPI" is enabled.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
