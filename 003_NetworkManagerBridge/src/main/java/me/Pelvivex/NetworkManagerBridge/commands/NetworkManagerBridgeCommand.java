package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.util.Player;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class NetworkManagerBridgeCommand implements CommandExecutor {
    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] args) {
        // Senders without either permission get no reply. Returning true suppresses the usage
        // text.
        if(!commandSender.hasPermission("networkmanager.networkmanagerbridge") && !commandSender.hasPermission("networkmanager.*")) return true;
        if(args.length == 0) {
            commandSender.sendMessage("/nmb reload §8| §6Reloads the networkmanagerbridge");
        }
        if(args.length == 1) {
            if(args[0].equalsIgnoreCase("reload")) {
                CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getCacheManager().getModule("Values");
                commandSender.sendMessage("§cReloading The NetworkManageBridge...");
                long time = System.currentTimeMillis();
                // The values are reloaded before module_playercolors is read. The cachedValues
                // reference taken earlier still sees the new data because the map is static and
                // refilled in place.
                NetworkManagerBridge.getCacheManager().forceReload();
                if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")) {
                    CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
                    for (Player player : cachedPlayer.getPlayers()) {
                        player.refreshTabList();
                    }
                }
                // The measured time covers the cache reload and the tab-list refresh.
                long end = System.currentTimeMillis();
                commandSender.sendMessage("§aReloaded §7The NetworkManageBridge in §c"+(end-time)+" ms");
            }
        }
        // Every permitted call returns false, which makes Bukkit also send the command's
        // configured usage message.
        return false;
    }
}
