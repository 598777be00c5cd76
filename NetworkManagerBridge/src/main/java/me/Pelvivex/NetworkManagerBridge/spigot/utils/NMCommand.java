/*
 * Base for plugin commands that checks a player's permissions and then hands the call to the
 * subclass's onExecute. Both entry points, execute and onCommand, apply the same rule. A
 * non-player sender always runs. A player runs if permissions is null or if they hold at least one
 * listed permission; otherwise they get the no-permission message in their own language. execute
 * does this work on the permission manager's executor, while onCommand does it on the calling
 * thread and always returns true.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.entity.Player;

public abstract class NMCommand extends BukkitCommand implements CommandExecutor {

	/**
	 * Null means players are not checked. An empty list means no player passes, since the loop
	 * finds nothing to match.
	 */
	protected final List<String> permissions;
	private final NetworkManagerBridge networkManagerBridge;
	private final String name;
	private final ArrayList<String> aliases;
	
	public NMCommand(NetworkManagerBridge networkManagerBridge, String name, List<String> permissions, String... aliases){
		super(name);
		this.networkManagerBridge = networkManagerBridge;
		this.permissions = permissions;
		this.name = name;
		// Copies the varargs into a growable list, which getAliases returns as is.
		this.aliases = new ArrayList<>(Arrays.asList(aliases));
	}
	
	public boolean execute(final CommandSender sender, final String alias, final String[] args){
		// The body runs on the permission manager's executor, so onExecute runs off the calling
		// thread. execute returns false before it finishes. An error in the body is printed.
		CompletableFuture.supplyAsync(() -> {
			if(sender instanceof Player){
				Player player = (Player)sender;
				if(permissions == null){
					onExecute(player, args);
				}else{
					for(String permission : permissions){
						// Stops at the first permission the player holds, so onExecute runs once
						// even when several permissions match.
						if(player.hasPermission(permission)){
							onExecute(player, args);
							return true;
						}
					}
					msg(player, getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_nopermission"));
					// Logged only on this async path. With name nm and args [ban, Steve], the
					// logged command reads 'nm ban Steve'.
					getNetworkManager().getLogger().warning(player.getName() + " tried to access the command '" + getName() + " " + Joiner.on(" ").join(args) + "' but doesn't have permission to do this.");
				}
			}else{
				onExecute(sender, args);
			}
			return true;
		}, getNetworkManager().getPermissionManager().getExecutor()).exceptionally(ex -> {
			ex.printStackTrace();
			return false;
		});
		return false;
	}
	
	public boolean onCommand(CommandSender sender, Command command, String alias, String[] args){
		if(sender instanceof Player){
			Player player = (Player)sender;
			if(permissions == null){
				onExecute(player, args);
				return true;
			}else{
				for(String permission : permissions){
					if(player.hasPermission(permission)){
						onExecute(player, args);
						return true;
					}
				}
				msg(player, getNetworkManager().getMessage(getNetworkManager().getPlayer(player.getUniqueId()).getLanguage(), "lang_nopermission"));
			}
		}else{
			onExecute(sender, args);
			return true;
		}
		return true;
	}
	
	public String getName(){
		return name;
	}
	
	public List<String> getAliases(){
		return aliases;
	}
	
	public List<String> getPermissions(){
		return permissions;
	}
	
	public abstract void onExecute(CommandSender sender, String[] args);
	
	public void msg(CommandSender commandSender, String message){
		getNetworkManager().msg(commandSender, message);
	}
	
	public void msg(CommandSender commandSender, BaseComponent[] message){
		getNetworkManager().msg(commandSender, message);
	}
	
	public String format(String s){
		return getNetworkManager().format(s);
	}
	
	public NetworkManagerBridge getNetworkManager(){
		return networkManagerBridge;
	}
	
}
