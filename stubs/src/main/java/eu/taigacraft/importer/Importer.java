// Stand-in for Importer (bys1): the plug-in itself, so that a plug-in named "Importer" is enabled.
package eu.taigacraft.importer;

import org.bukkit.plugin.java.JavaPlugin;

public class Importer extends JavaPlugin {
}
