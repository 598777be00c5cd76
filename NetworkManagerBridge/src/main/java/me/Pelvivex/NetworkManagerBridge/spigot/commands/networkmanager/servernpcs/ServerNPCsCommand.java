/*
 * Passes "/networkmanagerbridge" commands whose first word is "servers" or "servernpcs" on to the
 * server NPC sub-commands, with that word removed. Its usage lines are collected from those
 * sub-commands when it is built, and tab completion offers only the word "servers".
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.servernpcs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.CommandResult;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.SubCommand;

/**
 * The "servers" node: hands the arguments after its own word to the server NPC sub-commands.
 */
public class ServerNPCsCommand extends SubCommand {

    public ServerNPCsCommand(NetworkManagerBridge plugin) {
        super(plugin);
        subCommands.add(new ServerNPCsInfoCommand(plugin));
        for (SubCommand subCommand : subCommands) {
            // Usage is gathered once, here, so it only covers sub-commands added before this loop.
            usage.addAll(subCommand.getUsage());
        }
    }

    @Override
    public CommandResult execute(ICommand invoker, String sender, String[] args) throws InterruptedException, ExecutionException {
        if (args == null || args.length < 1 || !(args[0].equalsIgnoreCase("servers") || args[0].equalsIgnoreCase("servernpcs"))) return CommandResult.noMatch;
        // Drops this node's own word: ["servers","info"] becomes ["info"], and a lone "servers"
        // becomes an empty array.
        String[] subArgs = Arrays.copyOfRange(args, 1, args.length);
        CommandResult result = CommandResult.noMatch;
        for (SubCommand subCommand : subCommands) {
            result = subCommand.execute(invoker, sender, subArgs);
            // Any result other than noMatch, noPermission included, stops the search and goes back
            // to the caller.
            if (result != CommandResult.noMatch) {
                return result;
            }
        }
        return result;
    }

    @Override
    public List<String> tabComplete(ICommand invoker, String sender, String[] args) {
        // An empty first word is a prefix of every string, so "servers" is offered before anything
        // is typed.
        if ("servers".startsWith(args[0].toLowerCase())) {
            List<String> output = new ArrayList<>();
            output.add("servers");
            return output;
        }
        return null;
    }

}
