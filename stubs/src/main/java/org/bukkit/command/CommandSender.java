// Stand-in for the Bukkit API: whoever runs a command (console or player).
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Server;
import org.bukkit.permissions.Permissible;

/**
 * Bukkit's CommandSender also declares sendMessage(String...), which is absent here.
 */
public interface CommandSender extends Permissible {
    void sendMessage(String message);

    Server getServer();

    String getName();

    Spigot spigot();

    class Spigot {
        public void sendMessage(BaseComponent component) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
