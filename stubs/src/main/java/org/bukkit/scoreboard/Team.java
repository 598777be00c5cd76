// Stand-in for the Bukkit API: a scoreboard team with entries, display name, prefix and suffix.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Team {
    String getName();

    String getDisplayName();

    void setDisplayName(String displayName);

    String getPrefix();

    void setPrefix(String prefix);

    String getSuffix();

    void setSuffix(String suffix);

    Set<String> getEntries();

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);

    Scoreboard getScoreboard();

    void unregister();
}
