// Stand-in for the Bukkit API: a scoreboard team with entries, display name, prefix and suffix.
package org.bukkit.scoreboard;

public interface Team {
    String getName();

    void setDisplayName(String displayName);

    String getPrefix();

    String getSuffix();

    boolean removeEntry(String entry);
}
