/*
 * Handles the reload subcommand after checking the "networkmanager.reload" permission. One
 * argument reloads the config file and forces a full cache reload on the calling thread, and
 * reports the elapsed milliseconds. Two arguments look up one named cache module and reload it in
 * an async task, which sends its own message when done. The result is noPermission, noMatch when
 * the arguments are null or don't fit either form, and success otherwise.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands.networkmanager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.CommandResult;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;

public class ReloadCommand extends SubCommand {
    ReloadCommand(NetworkManagerBridge plugin) {
        super(plugin);
        usage.add("/networkmanagerbridge reload (module)");
    }

    @Override
    public CommandResult execute(ICommand invoker, String sender, String[] args) {
        if (hasBasicPerms(invoker, sender, "networkmanager.reload")) {
            if (args != null) {
                // Only "reload" is checked, case-insensitively. The optional module name is the
                // second argument.
                if ((args.length == 1) && (args[0].equalsIgnoreCase("reload"))) {
                    sendSender(invoker, sender, "§cReloading The NetworkManageBridge...");
                    // The start time is taken before both reloads, so the reported time covers the
                    // config reload and the full cache reload.
                    long time = System.currentTimeMillis();
                    plugin.getConfigManager().getConfig().reload();
                    plugin.getCacheManager().forceReload();
                    sendSender(invoker, sender,
                            "§aReloaded §7The NetworkManageBridge in §c" + (System.currentTimeMillis() - time) + " ms");

                    return CommandResult.success;
                } else if ((args.length == 2) && (args[0].equalsIgnoreCase("reload"))) {
                    final String moduleStr = args[1];
                    // Success is returned as soon as the task is queued. The sender learns whether
                    // the module was found or reloaded only when the async task runs.
                    plugin.getScheduler().runAsync(() -> {
                        try {
                            final CacheModule module = plugin.getCacheManager().getModule(moduleStr);
                            if (module == null) {
                                sendSender(invoker, sender, "§c| §7Unknown module &c" + moduleStr + "&7!");
                            } else {
                                module.reload();
                                sendSender(invoker, sender,
                                        "§c| §7Successfully reloaded the &c" + module + " &7module!");
                            }
                        } catch (SQLException ex) {
                            // An SQLException thrown by the lookup or the reload is reported to
                            // the sender and printed, and is not rethrown.
                            sendSender(invoker, sender, "§c| §7Failed to reload the &c" + moduleStr + " &7module!");
                            ex.printStackTrace();
                        }
                    }, false);
                    return CommandResult.success;
                }
            }
            return CommandResult.noMatch;
        }
        return CommandResult.noPermission;
    }

    @Override
    public List<String> tabComplete(ICommand invoker, String sender, String[] args) {
        // Offers "reload" when the first argument is a case-insensitive prefix of it, so "RE"
        // matches. Any other input returns null, not an empty list.
        if ("reload".startsWith(args[0].toLowerCase())) {
            List<String> output = new ArrayList<>();
            output.add("reload");
            return output;
        }
        return null;
    }
}
