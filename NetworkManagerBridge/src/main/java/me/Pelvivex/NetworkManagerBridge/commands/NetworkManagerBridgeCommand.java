/*
 * Handles the bridge's admin command. A sender holding either of two permission nodes can reload
 * the whole bridge with one argument, or only the permission cache with "reload permissions". A
 * full reload runs in a set order: the config file, then every cache module, then a tab-list
 * refresh for each cached player, so the tab lists are rebuilt only after both reloads.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import java.sql.SQLException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.util.Player;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NetworkManagerBridgeCommand implements CommandExecutor {

    private NetworkManagerBridge networkManagerBridge;

    public NetworkManagerBridgeCommand(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
        // Either node is enough, and only a sender lacking both is refused. The early true return
        // skips all argument handling.
        if (!commandSender.hasPermission("networkmanager.networkmanagerbridge") && !commandSender.hasPermission("networkmanager.*")) {
            Methods.msg(commandSender, getNetworkManagerBridge().getMessage("lang_prefix") + " " + getNetworkManagerBridge().getMessage("lang_nopermission"));
            return true;
        }

        if (args.length == 0) {
            // With no arguments, only this usage line is sent, and control still falls through to
            // the final return.
            commandSender.sendMessage("/nmb reload §8| §6Reloads the networkmanagerbridge");
        }
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("reload")) {
                commandSender.sendMessage("§cReloading The NetworkManageBridge...");
                // The elapsed time covers all three steps; a start of 1000 and an end of 1042 is
                // reported as 42 ms.
                long time = System.currentTimeMillis();
                getNetworkManagerBridge().getConfigManager().getConfig().reload();
                getNetworkManagerBridge().getCacheManager().forceReload();
                // The cast throws ClassCastException if the module registered as "Player" is not a
                // CachedPlayer.
                CachedPlayer cachedPlayer = (CachedPlayer) getNetworkManagerBridge().getCacheManager().getModule("Player");
                for(Player player : cachedPlayer.getPlayers()){
                    player.refreshTabList();
                }
                commandSender.sendMessage("§aReloaded §7The NetworkManageBridge in §c" + (System.currentTimeMillis() - time) + " ms");
            }
        } else if (args.length >= 1) {
            // This branch is reached only with two or more arguments, since exactly one is handled
            // above. The subcommand in args[1] is matched case-sensitively, so "Permissions" does
            // nothing.
            if (args[0].equalsIgnoreCase("reload")) {
                if (args.length == 2) {
                    switch (args[1]) {
                        case "permissions":
                            try {
                                getNetworkManagerBridge().getCacheManager().getModule("Permissions").reload();
                            } catch (SQLException ex) {
                                ex.printStackTrace();
                            }
                            commandSender.sendMessage("§c| §7Reloaded NetworkManager Permissions");
                            break;
                    }
                }
            }
        }
        return false;
    }


    //
    //  INTERNAL METHODS
    //
    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
