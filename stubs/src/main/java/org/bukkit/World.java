// Stand-in for the Bukkit API: a world (only its name).
package org.bukkit;

public interface World {
    String getName();
}
