// Stand-in for bStats (a statistics service): a plain stand-in that collects and sends nothing.
package org.bstats.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    public Metrics(JavaPlugin plugin) {
    }
}
