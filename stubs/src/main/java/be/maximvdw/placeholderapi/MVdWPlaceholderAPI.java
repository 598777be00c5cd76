// Stand-in for MVdWPlaceholderAPI: the plug-in itself, so that a plug-in named "MVdWPlaceholderAPI" is enabled.
package be.maximvdw.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class MVdWPlaceholderAPI extends JavaPlugin {
}
