// Stand-in for LeaderHeads: the plug-in itself, so that a plug-in named "LeaderHeads" is enabled.
package me.robin.leaderheads;

import org.bukkit.plugin.java.JavaPlugin;

public class LeaderHeads extends JavaPlugin {
}
