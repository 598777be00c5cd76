// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.messaging.PluginMessageRecipient;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer, PluginMessageRecipient {
    String getDisplayName();

    void setDisplayName(String name);

    String getPlayerListName();

    void setPlayerListName(String name);

    void chat(String message);

    void updateInventory();

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    @Override
    Spigot spigot();

    /**
     * Bukkit's Player.Spigot also has sendMessage taking a ChatMessageType.
     */
    class Spigot extends CommandSender.Spigot {
    }
}
