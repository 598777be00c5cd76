/*
 * Relays a staff notification to other servers in the network, but only from a non-player sender
 * such as the console or a remote command. It checks the target against the server list held by
 * the bungee helper, or accepts "all". The message goes out over Redis when a Redis connection
 * exists, and through the "NetworkManager" plugin channel otherwise.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NotifyStaffCommand extends NMCommand {

    public NotifyStaffCommand(NetworkManagerBridge networkManagerBridge) {
        // A null permission list is passed, so access is limited only by the player check in
        // onExecute.
        super(networkManagerBridge, "notifystaff", null);
    }


    @Override
    public void onExecute(CommandSender commandSender, String[] args) {
        if (commandSender instanceof Player) {
            msg(commandSender, "&cYou cannot perform this command as a player!");
            return;
        }
        // At least a server and one word of message are required, for example "/notifystaff lobby
        // Restarting".
        if (args.length == 0 || args.length == 1) {
            msg(commandSender, "%pluginprefix% &7/notifystaff [server] [message]".replaceAll("%pluginprefix%", getNetworkManager().getMessage("lang_prefix")));
            return;
        }else{
            // A fresh server list is requested before getServers is read below.
            getNetworkManager().getBungeeUtils().sendGetServers();
            String server = args[0];
            StringBuilder sb = new StringBuilder();
            // Every argument, the server name included, is joined with a trailing space. "lobby
            // Restarting" becomes "lobby Restarting ", so receivers get the target as the first
            // word.
            for (String arg : args) {
                sb.append(arg).append(" ");
            }
            if (!getNetworkManager().getBungeeUtils().getServers().contains(server) && !server.equalsIgnoreCase("all")) {
                msg(commandSender, getNetworkManager().getMessage("lang_server_invalid").replaceAll("%servername%", server));
            }else{
                if (getNetworkManager().getRedis() != null) {
                    // Over Redis this server identifies itself by its server id, while the bungee
                    // branch uses its server name.
                    getNetworkManager().sendRedisMessage("[notifystaff] " + getNetworkManager().getServerId() + " " + sb.toString());
                    msg(commandSender, "&7Successfully sended a notify message to the staff members on " + server + " server" + (server.equalsIgnoreCase("all") ? "s" : ""));
                }else{
                    Methods.sendMessageToBungee("NetworkManager", null, "[notifystaff] " + getNetworkManager().getServerName() + " " + sb.toString());
                    msg(commandSender, "&7Successfully sended a notify message to the staff members on " + server + " server" + (server.equalsIgnoreCase("all") ? "s" : ""));
                }
            }
        }
    }
}
