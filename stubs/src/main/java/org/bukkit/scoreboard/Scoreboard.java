// Stand-in for the Bukkit API: a scoreboard (teams only).
package org.bukkit.scoreboard;

public interface Scoreboard {
    Team getTeam(String teamName);

    Team registerNewTeam(String name);

    Team getEntryTeam(String entry);
}
