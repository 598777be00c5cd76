// Stand-in for the Bukkit API: order in which handlers run (LOWEST first, MONITOR last).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
