package me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.CommandResult;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager.servernpcs.ServerNPCsCommand;

/**
 * The root of the /networkmanagerbridge tree. Each sub-command is tried in turn until one
 * handles the arguments.
 */
public class BaseCommand extends SubCommand {

    public BaseCommand(NetworkManagerBridge plugin) {
        super(plugin);
        subCommands.add(new ReloadCommand(plugin));
        subCommands.add(new ServerNPCsCommand(plugin));
    }

    /**
     * Null becomes no arguments; anything else, a trailing empty argument included, is kept.
     */
    public static String[] resolveArgs(String[] args) {
        return args == null ? new String[0] : args;
    }

    /**
     * When no sub-command handles the arguments, the sender gets the no-permission message if a
     * sub-command refused them, or else every sub-command's usage.
     */
    @Override
    public CommandResult execute(ICommand invoker, String sender, String[] args) {
        args = resolveArgs(args);
        boolean noPermission = false;
        try {
            for (SubCommand subCommand : subCommands) {
                CommandResult result = subCommand.execute(invoker, sender, args);
                if (result == CommandResult.success) {
                    return result;
                }
                noPermission |= result == CommandResult.noPermission;
            }
        } catch (InterruptedException | ExecutionException ex) {
            ex.printStackTrace();
            return CommandResult.noMatch;
        }
        if (noPermission) {
            sendSender(invoker, sender, plugin.getMessage("lang_prefix") + " " + plugin.getMessage("lang_nopermission"));
            return CommandResult.noPermission;
        }
        for (SubCommand subCommand : subCommands) {
            sendSender(invoker, sender, subCommand.getUsage());
        }
        return CommandResult.noMatch;
    }

    /**
     * Completes the first argument from the sub-commands' offers.
     */
    @Override
    public List<String> tabComplete(ICommand invoker, String sender, String[] args) {
        if (args.length != 1) {
            return null;
        }
        List<String> output = new ArrayList<>();
        for (SubCommand subCommand : subCommands) {
            List<String> offers = subCommand.tabComplete(invoker, sender, args);
            if (offers != null) {
                output.addAll(offers);
            }
        }
        return output;
    }
}
