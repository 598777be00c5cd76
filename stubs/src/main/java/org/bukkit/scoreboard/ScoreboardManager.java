// Stand-in for the Bukkit API: the main scoreboard and new scoreboards.
package org.bukkit.scoreboard;

public interface ScoreboardManager {
    Scoreboard getMainScoreboard();
}
