/*
 * Handles the info subcommand for server NPCs. After the permission check it parses a numeric NPC
 * ID from the second argument, looks it up in the server-NPC JSON data held by the plugin's JSON
 * file manager, and prints that NPC's ID, server name and NPC name. Tab completion offers the
 * literal "info" while the first argument is a prefix of it.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.servernpcs;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.CommandResult;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.SubCommand;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.npc.ServerNPC;

public class ServerNPCsInfoCommand extends SubCommand {

    ServerNPCsInfoCommand(NetworkManagerBridge plugin) {
        super (plugin);
        usage.add("/networkmanager servers info <servername>");
    }

    @Override
    public CommandResult execute(ICommand invoker, String sender, String[] args) {
        if (hasBasicPerms(invoker, sender, "networkmanager.servers.info")) {
            // A missing first argument, or one other than info in any letter case, gives noMatch
            // rather than an error.
            if (args == null || args.length < 1 || !args[0].equalsIgnoreCase("info")) return CommandResult.noMatch;
            // With only "info" given, the usage lines are shown and the call still counts as
            // success.
            if (args.length < 2) {
                sendSender(invoker, sender, getUsage());
                return CommandResult.success;
            }
            Integer npcID;
            try {
                // A non-numeric ID such as "abc" ends in noMatch, not in an exception.
                npcID = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                return CommandResult.noMatch;
            }
            // An ID that parses but has no stored NPC returns success with no output at all.
            if (!plugin.getJsonFileManager().getServerNPCsJson().serverNPCExists(npcID)) return CommandResult.success;
            ServerNPC serverNPC = plugin.getJsonFileManager().getServerNPCsJson().getServerNPCs().get(npcID);
            plugin.msg(sender, "§8-- &7serverNPC Info: &cID: " + serverNPC.getNpcID() + " &8--");
            plugin.msg(sender, "");
            plugin.msg(sender, "§8» &7ID: &e" + serverNPC.getNpcID());
            plugin.msg(sender, "§8» &7Servername: &e" + serverNPC.getServerName());
            plugin.msg(sender, "§8» &7NPCName: &e" + serverNPC.getNpcName());
            return CommandResult.success;
        }

        return CommandResult.noPermission;
    }

    @Override
    public List<String> tabComplete(ICommand invoker, String sender, String[] args) {
        // Reads args[0] directly, so at least one argument is required; "in" or "INF" both return
        // a one-element list holding "info", and anything else returns null.
        if ("info".startsWith(args[0].toLowerCase())) {
            List<String> output = new ArrayList<>();
            output.add("info");
            return output;
        } else {
            return null;
        }
    }

}
