package me.Pelvivex.NetworkManagerBridge.spigot.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.NMCommand;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NotifyStaffCommand extends NMCommand {

    public NotifyStaffCommand(final NetworkManagerBridge networkManagerBridge) {
        // Registered with a null permission list.
        super(networkManagerBridge, "notifystaff", null);
    }

    @Override
    public void onExecute(final CommandSender commandSender, final String[] args) {
        // Only non-player senders, such as the console, may run this.
        if(commandSender instanceof Player) {
            msg(commandSender, "&cYou cannot perform this command as a player!");
            return;
        }
        // Needs a server plus at least one word of message.
        if(args.length == 0 || args.length == 1) {
            msg(commandSender, "%pluginprefix% &7/notifystaff [server] [message]");
            return;
        }
        getNetworkManager().getBungeeUtils().sendGetServers();
        String server = args[0];
        StringBuilder sb = new StringBuilder();
        // Every argument is joined with a trailing space, including the server: "lobby hi there"
        // becomes "lobby hi there ".
        for(String arg : args) {
            sb.append(arg).append(" ");
        }
        // "all" (any case) bypasses the server-list check.
        if(getNetworkManager().getBungeeUtils().getServers().contains(server) || server.equalsIgnoreCase("all")) {
            Methods.sendMessageToBungee("NetworkManager", "[notifystaff] " + getNetworkManager().getServerName() + " " + sb.toString());
            msg(commandSender, "&7Successfully sended a notify message to the staff members on " + server + " server" + (server.equalsIgnoreCase("all") ? "s" : ""));
        }else {
            msg(commandSender, getNetworkManager().getMessage("lang_server_invalid").replaceAll("%servername%", server));
        }
    }
}
