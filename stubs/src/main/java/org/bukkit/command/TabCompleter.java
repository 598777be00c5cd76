// Stand-in for the Bukkit API: completes the arguments of a plugin.yml command.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
