/*
 * Bridges the Bukkit command and tab-complete callbacks to a BaseCommand tree from the
 * networkmanager package. The executor keeps only the sender's name. It passes itself to
 * BaseCommand as the ICommand whose hasPermission checks that name against live server state.
 * Sub-commands therefore depend on this class to decide whether a named sender may act.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.BaseCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class NetworkManagerCommandExecutor implements ICommand, CommandExecutor, TabCompleter {

    private final NetworkManagerBridge networkManager;
    private final BaseCommand cmd;

    public NetworkManagerCommandExecutor(NetworkManagerBridge networkManager) {
        this.networkManager = networkManager;
        // One BaseCommand is built per executor and reused for every call.
        this.cmd = new BaseCommand(networkManager);
    }

    public BaseCommand getBaseCommand() { return cmd; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        cmd.execute(this, sender.getName(), args);
        // Always reports success to Bukkit, so Bukkit never prints the command's usage line;
        // BaseCommand handles usage and errors.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning null lets Bukkit fall back to its default completion of online player names,
        // instead of showing sub-commands.
        if (!sender.hasPermission("networkmanager.admin") && !sender.hasPermission("networkmanager.tabcomplete")) return null;
        args = BaseCommand.resolveArgs(args);
        return cmd.tabComplete(this, sender.getName(), args);
    }

    @Override
    public boolean hasPermission(String name, String permission) {
        // A sender named console or rcon is granted every permission only while no online player
        // is found by that name. A real player called "Console" falls through to the normal check.
        if (name.equalsIgnoreCase("console") && getNetworkManager().getServer().getPlayer("console") == null) {
            return true;
        } else if (name.equalsIgnoreCase("rcon") && getNetworkManager().getServer().getPlayer("rcon") == null) {
            return true;
        } else {
            // An exact name match is required, so a sender who is not online, or whose name
            // differs in more than case, is refused.
            Player player = getNetworkManager().getServer().getPlayerExact(name);
            return player != null && player.hasPermission(permission);
        }
    }


    private NetworkManagerBridge getNetworkManager() {
        return networkManager;
    }
}
