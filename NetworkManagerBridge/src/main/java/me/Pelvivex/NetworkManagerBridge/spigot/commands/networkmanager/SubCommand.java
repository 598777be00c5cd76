/*
 * Abstract base for subcommands that take a sender name and an argument array, return a
 * CommandResult and offer tab completions. Subclasses fill the shared usage list, as
 * ServerNPCsInfoCommand does in its constructor, and use the stored plugin reference to send
 * messages and reach plugin data. The permission helpers let the networkmanager.admin node pass
 * before any specific node is checked.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.CommandResult;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;

public abstract class SubCommand {

    protected final List<SubCommand> subCommands = new ArrayList<>();
    protected final NetworkManagerBridge plugin;
    protected final List<String> usage = new ArrayList<>();

    public SubCommand(NetworkManagerBridge plugin) {
        this.plugin = plugin;
    }

    public abstract CommandResult execute(ICommand invoker, String sender, String[] args) throws InterruptedException, ExecutionException;
    public abstract List<String> tabComplete(ICommand invoker, String sender, String[] args);

    public List<String> getUsage() {
        return usage;
    }

    public List<SubCommand> getSubCommands() {
        return subCommands;
    }

    /**
     * The admin node is checked first, so admins pass every check; a null permission means only
     * admins pass, e.g. a non-admin with permission null gets false.
     */
    protected boolean hasBasicPerms(ICommand invoker, String sender, String permission) {
        if (invoker.hasPermission(sender, "networkmanager.admin")) return true;
        if (permission != null) {
            return invoker.hasPermission(sender, permission);
        }
        return false;
    }

    protected boolean hasPermission(ICommand invoker, String sender, String permission) {
        return invoker.hasPermission(sender, permission);
    }

    /**
     * The command argument is not used; the message goes to plugin.msg as is, without the language
     * prefix.
     */
    protected void sendSender(ICommand command, String sender, String message) {
        plugin.msg(sender, message);
    }

    /**
     * Each entry is sent as its own message with the lang_prefix text and a &7 colour code in
     * front, so a two-line usage list produces two prefixed messages.
     */
    protected void sendSender(ICommand command, String sender, List<String> message) {
        for (String m : message) {
            plugin.msg(sender, plugin.getMessage("lang_prefix") + " &7" + m);
        }
    }
}
