package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

/**
 * Shared base for plugin commands. Both dispatch paths, execute() when registered as a
 * BukkitCommand and onCommand() when used as an executor, apply the same permission rules before
 * calling onExecute.
 */
public abstract class NMCommand extends BukkitCommand implements CommandExecutor {

    protected final List<String> permissions;
    private final NetworkManagerBridge networkManagerBridge;
    private final String name;
    private final ArrayList<String> aliases;

    public NMCommand(NetworkManagerBridge networkManagerBridge, String name, List<String> permissions, String... aliases) {
        super(name);
        this.networkManagerBridge = networkManagerBridge;
        this.permissions = permissions;
        this.name = name;
        this.aliases = new ArrayList<>(Arrays.asList(aliases));
    }

    @Override
    public boolean execute(CommandSender sender, String alias, String[] args) {

        // The permission check and onExecute run as a task on the permission manager's executor,
        // not on the calling thread. The lambda's return values only complete that task, and this
        // method always returns false before the task finishes.
        getNetworkManager().getPermissionManager().getExecutor().submit(() -> {
            if (sender instanceof Player) {
                Player player = (Player) sender;

                // A null list means players need no permission. Otherwise holding any one entry is
                // enough, so an empty list denies every player.
                if (permissions == null) {
                    onExecute(player, args);
                    return true;
                } else {
                    for (String permission : permissions) {
                        if (player.hasPermission(permission)) {
                            onExecute(player, args);
                            return true;
                        }
                    }
                }

                // The denial text is the prefix, a space, then the no-permission message, both
                // looked up in the language of the player's cached record.
                msg(player, getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_prefix") + " " + getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_nopermission"));
                getNetworkManager().getLogger().warning(player.getName() + " tried to access the command '" + getName() + " " + Joiner.on(" ").join(args) + "' but doesn't have permission to do this.");
                return true;
            }
            // Non-player senders, such as the console, skip the permission check entirely.
            onExecute(sender, args);
            return true;
        });

        return false;
    }

    /**
     * Same rules as execute, but this runs synchronously on the caller's thread, always returns
     * true and logs no denial.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (permissions == null) {
                onExecute(player, args);
                return true;
            } else {
                for (String permission : permissions) {
                    if (player.hasPermission(permission)) {
                        onExecute(player, args);
                        return true;
                    }
                }
            }

            msg(player, getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_prefix") + " " + getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_nopermission"));
            return true;
        }
        onExecute(sender, args);
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the live list built from the constructor's varargs, so changes made through it are
     * visible to later callers.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

    /**
     * Called only for non-player senders or players who passed the check. When reached through
     * execute, it runs on the executor thread.
     */
    public abstract void onExecute(CommandSender sender, String[] args);

    public void msg(CommandSender commandSender, String message) {
        this.getNetworkManager().msg(commandSender, message);
    }

    public void msg(CommandSender commandSender, BaseComponent[] message) {
        this.getNetworkManager().msg(commandSender, message);
    }

    public String format(String text) {
        return this.getNetworkManager().format(text);
    }

    public NetworkManagerBridge getNetworkManager() {
        return this.networkManagerBridge;
    }
}
