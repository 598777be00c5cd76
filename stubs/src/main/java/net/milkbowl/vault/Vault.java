// Stand-in for Vault: the plug-in itself, so that a plug-in named "Vault" is enabled and owns the providers registered for it.
package net.milkbowl.vault;

import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
}
