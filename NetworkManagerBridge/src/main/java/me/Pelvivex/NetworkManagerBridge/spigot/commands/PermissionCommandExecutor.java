/*
 * Connects the Bukkit permissions command to the permissions BaseCommand tree, which is built with
 * the shared PermissionManager. The tree only sees sender names. It calls back into this
 * executor's hasPermission, which resolves a name to console, rcon or an exactly named online
 * player. Any of three permission nodes unlocks tab completion.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.permissions.BaseCommand;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class PermissionCommandExecutor implements ICommand, CommandExecutor, TabCompleter {

    private final NetworkManagerBridge networkManager;
    private final BaseCommand cmd;

    public PermissionCommandExecutor(NetworkManagerBridge networkManager, PermissionManager permissionManager) {
        this.networkManager = networkManager;
        // The PermissionManager is only handed to BaseCommand; this executor never uses it
        // directly.
        this.cmd = new BaseCommand(networkManager, permissionManager);
    }

    public BaseCommand getBaseCommand() { return cmd; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Return value true keeps Bukkit from echoing the usage text from plugin.yml, whatever
        // BaseCommand does with the input.
        cmd.execute(this, sender.getName(), args);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Without any of the three nodes, null is returned, and Bukkit then suggests online player
        // names by default.
        if (!sender.hasPermission("networkmanager.admin") && !sender.hasPermission("networkmanager.permissions") && !sender.hasPermission("networkmanager.tabcomplete")) return null;
        // Arguments are normalised by BaseCommand.resolveArgs before completion, the same as in
        // the other executor.
        args = BaseCommand.resolveArgs(args);
        return cmd.tabComplete(this, sender.getName(), args);
    }

    @Override
    public boolean hasPermission(String name, String permission) {
        // The console and rcon names pass every check, but only when no online player is found
        // under that name. Otherwise they are checked as a player.
        if (name.equalsIgnoreCase("console") && getNetworkManager().getServer().getPlayer("console") == null) {
            return true;
        } else if (name.equalsIgnoreCase("rcon") && getNetworkManager().getServer().getPlayer("rcon") == null) {
            return true;
        } else {
            // getPlayerExact needs the full name, so partial or offline names are denied.
            Player player = getNetworkManager().getServer().getPlayerExact(name);
            return player != null && player.hasPermission(permission);
        }
    }


    private NetworkManagerBridge getNetworkManager() {
        return networkManager;
    }
}
