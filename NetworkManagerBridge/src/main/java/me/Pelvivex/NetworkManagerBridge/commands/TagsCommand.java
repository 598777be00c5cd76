/*
 * Backs the /tags command. Players can page through tags in a GUI, and senders with the matching
 * permission can create and delete tags, set a tag's description, and set or clear a player's tag.
 * Each subcommand checks its own permission, then runs a check method that validates the argument
 * count and that the named tag or player exists. If a check fails, it sends the usage or an error
 * and the command returns false. Tag records go through the cached tags store, while a player's
 * tag id is changed on the player object at once and written through the cached player data on an
 * async task.
 */
package me.Pelvivex.NetworkManagerBridge.commands;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridge.menus.TagsGUI;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tags. No arguments opens page 1 of the tags GUI for players, and a lone number opens
 * that page. Two or more arguments dispatch on the first word. Any other single argument matches
 * no branch and returns false.
 */
@SuppressWarnings({"UnusedAssignment", "UnusedParameters"})
public class TagsCommand implements CommandExecutor {

	private NetworkManagerBridge networkManagerBridge;

	public TagsCommand(NetworkManagerBridge networkManagerBridge) {

		this.networkManagerBridge = networkManagerBridge;
	}

	public boolean onCommand(CommandSender commandSender, Command command, String label, String args[]) {

		// Both caches are fetched up front so the subcommand branches and the async tasks below
		// can use them.
		CachedTags cachedTags = this.getNetworkManagerBridge().getCacheManager().getCachedTags();
		CachedPlayer cachedPlayer = this.getNetworkManagerBridge().getCacheManager().getCachedPlayer();

		if (args.length == 0) {

			if (commandSender instanceof Player) {
				Player p = (Player) commandSender;
				if (!p.hasPermission("networkmanager.tags.gui") && !p.hasPermission("networkmanager.admin"))
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
				else {
					TagsGUI tagsGUI = new TagsGUI(this.getNetworkManagerBridge());
					tagsGUI.openTagsGUI(p, 1);
					return true;
				}
			}
		} else if (args.length > 1 || isNumber(args[0])) {

			if (args[0].equalsIgnoreCase("create")) {

				// Any one of the specific permission, the tag wildcard or admin is enough. The
				// same three-way check guards each of the five management subcommands.
				if (!commandSender.hasPermission("networkmanager.tag.create") &&
						!commandSender.hasPermission("networkmanager.tag.*") &&
						!(commandSender.hasPermission("networkmanager.admin"))) {
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					return false;
				}

				if (!checkTagCreate(args, commandSender)) return false;

				// checkTagCreate has ensured there are three or four arguments, so a missing
				// fourth one makes the tag apply to server "all".
				String server = args.length == 3 ? "all" : args[3];

				// args[1] is the name, which must not exist yet, and args[2] is the tag text,
				// which must be at most 15 characters.
				cachedTags.createTag(args[1], args[2], server);
				Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " &7Successfully create tag &6" + args[2] + " &7.");
				return true;

			} else if (args[0].equalsIgnoreCase("delete")) {

				if (!commandSender.hasPermission("networkmanager.tag.delete") &&
						!commandSender.hasPermission("networkmanager.tag.*") &&
						!(commandSender.hasPermission("networkmanager.admin"))) {
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					return false;
				}
				if (!checkTagDelete(args, commandSender)) return false;

				cachedTags.deleteTag(args[1]);
				Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " &7Successfully deleted tag &6" + args[1] + " &7.");
				return true;

			} else if (args[0].equalsIgnoreCase("setdesc") || args[0].equalsIgnoreCase("setdescription")) {

				if (!commandSender.hasPermission("networkmanager.tag.setdescription") &&
						!commandSender.hasPermission("networkmanager.tag.*") &&
						!(commandSender.hasPermission("networkmanager.admin"))) {
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					return false;
				}
				if (!checkTagSetDescription(args, commandSender)) return false;

				// Joins every argument from index 2 on. With only a name given, the loop runs zero
				// times and the description is empty.
				StringBuilder description = new StringBuilder();
				for (int i = 2; i < args.length; i++) {
					description.append(args[i]).append(" ");
				}
				Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " &7Successfully changed the tag description to &6" + description.toString() + "&7.");
				cachedTags.setTagDescription(args[1], description.toString());
				return true;

			} else if (args[0].equalsIgnoreCase("set")) {
				if (!commandSender.hasPermission("networkmanager.tag.set") &&
						!commandSender.hasPermission("networkmanager.tag.*") &&
						!(commandSender.hasPermission("networkmanager.admin"))) {
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					return false;
				}
				if (!checkSetPlayerTag(args, commandSender)) return false;

				String username = args[1];
				String tagname = args[2];

				// checkSetPlayerTag has already confirmed that the player is known and that
				// args[2] is an existing tag, so these lookups run only after validation.
				Tag tag = cachedTags.getTag(tagname);

				// The player object from the plugin gets the new tag id synchronously. The stored
				// record is updated afterwards on an async task whose lambda captures the username
				// and the Tag.
				this.getNetworkManagerBridge().getPlayer(username).setTagid(tag.getId());

				networkManagerBridge.getScheduler().runAsync(() -> {
					// The UUID is resolved from the cached player data inside the task, not on the
					// calling thread.
					cachedPlayer.updatePlayerTagID(cachedPlayer.getUUID(username), tag.getId(), true);
				}, false);

				Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " &7Successfully changed the tag of &6" + username + " &7to &6" + tag.getTag() + "&7.");
				return true;

			} else if (args[0].equalsIgnoreCase("unset") || args[0].equalsIgnoreCase("clear")) {
				if (!commandSender.hasPermission("networkmanager.tag.unset") &&
						!commandSender.hasPermission("networkmanager.tag.*") &&
						!(commandSender.hasPermission("networkmanager.admin"))) {
					Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					return false;
				}
				if (!checkUnsetPlayerTag(args, commandSender)) return false;

				String username = args[1];

				// Tag id 0 is the value this command uses for no tag, both on the player object
				// and in the async update below.
				this.getNetworkManagerBridge().getPlayer(username).setTagid(0);

				networkManagerBridge.getScheduler().runAsync(() -> {
					cachedPlayer.updatePlayerTagID(cachedPlayer.getUUID(username), 0, true);
				}, false);
				Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " &7Successfully cleared the tag of &6" + username + "&7.");
				return true;
			} else if (isNumber(args[0])) {
				if (commandSender instanceof Player) {
					Player p = (Player) commandSender;
					if (!p.hasPermission("networkmanager.tags.gui") && !p.hasPermission("networkmanager.*"))
						Methods.msg(commandSender, this.getNetworkManagerBridge().getMessage("lang_prefix") + " " + this.getNetworkManagerBridge().getMessage("lang_nopermission"));
					else {
						TagsGUI tagsGUI = new TagsGUI(this.getNetworkManagerBridge());

						String page = args[0];

						tagsGUI.openTagsGUI(p, Integer.parseInt(page));
						return true;
					}
				}
			} else {
				// A first word that is neither a subcommand nor a number, given with further
				// arguments, shows the help and still returns false.
				sendHelp(commandSender);
			}
		}

		return false;
	}

	// Prints the usage lines of the subcommands. It is called only from the unmatched-word branch.
	private void sendHelp(CommandSender sender) {

		Methods.msg(sender, "&7NetworkManager Tag System");
		Methods.msg(sender, "&7/tags create [name] [tag] (server)");
		Methods.msg(sender, "&7/tags delete [name]");
		Methods.msg(sender, "&7/tags set [username] [name]");
		Methods.msg(sender, "&7/tags set [username] [name]");
		Methods.msg(sender, "&7/tags unset [username]");

	}

	// Accepts three or four arguments. It rejects tag text longer than 15 characters, so 16
	// letters fails, and rejects a name that already exists. Each failure tells the sender why.
	private boolean checkTagCreate(String args[], CommandSender sender) {

		CachedTags cachedTags = this.getNetworkManagerBridge().getCacheManager().getCachedTags();

		if (args.length > 4) {
			Methods.msg(sender, "&7/tags create [name] [tag] (server)");
			return false;
		}
		if (args.length < 3) {
			Methods.msg(sender, "&7/tags create [name] [tag] (server)");
			return false;
		}
		if (args[2].length() > 15) {
			Methods.msg(sender, "&7Tag is too long!");
			return false;
		}
		if (cachedTags.tagExists(args[1])) {
			Methods.msg(sender, "&7Tag &c" + args[1] + " &7already exists!");
			return false;
		}

		return true;
	}

	// Accepts two or three arguments and requires the named tag to exist.
	private boolean checkTagDelete(String args[], CommandSender sender) {

		CachedTags cachedTags = this.getNetworkManagerBridge().getCacheManager().getCachedTags();

		if (args.length > 3) {
			Methods.msg(sender, "&7/tags delete [name]");
			return false;
		}
		if (args.length < 2) {
			Methods.msg(sender, "&7/tags delete [name]");
			return false;
		}
		if (!cachedTags.tagExists(args[1])) {
			Methods.msg(sender, "&7Tag &c" + args[1] + " &7does not exists!");
			return false;
		}

		return true;
	}

	// Sets only a lower bound on the argument count, so descriptions of any length pass. It
	// requires the tag to exist.
	private boolean checkTagSetDescription(String args[], CommandSender sender) {

		CachedTags cachedTags = this.getNetworkManagerBridge().getCacheManager().getCachedTags();

		if (args.length < 2) {
			Methods.msg(sender, "&7/tags setdesc [name] [description]");
			return false;
		}
		if (!cachedTags.tagExists(args[1])) {
			Methods.msg(sender, "&7Tag &c" + args[1] + " &7does not exists!");
			return false;
		}

		return true;
	}

	// Needs exactly three arguments, a player known to the plugin, and an existing tag. The player
	// is checked first, so a wrong name and a wrong tag together report only the player.
	private boolean checkSetPlayerTag(String args[], CommandSender sender) {

		CachedTags cachedTags = this.getNetworkManagerBridge().getCacheManager().getCachedTags();

		if (args.length > 3) {
			Methods.msg(sender, "&7/tags set [username] [name]");
			return false;
		}
		if (args.length < 3) {
			Methods.msg(sender, "&7/tags set [username] [name]");
			return false;
		}
		if (this.getNetworkManagerBridge().getPlayer(args[1]) == null) {
			Methods.msg(sender, this.getNetworkManagerBridge().getMessage("lang_target_invalid").replace("%playername%", args[1]).replaceAll("%pluginprefix%", this.getNetworkManagerBridge().getMessage("lang_prefix")));
			return false;
		}
		if (!cachedTags.tagExists(args[2])) {
			Methods.msg(sender, "&7Tag &c" + args[2] + " &7does not exists!");
			return false;
		}

		return true;
	}

	// Accepts two or three arguments and requires the player to be known to the plugin. The player
	// does not need to have a tag set.
	private boolean checkUnsetPlayerTag(String args[], CommandSender sender) {

		if (args.length > 3) {
			Methods.msg(sender, "&7/tags unset [username]");
			return false;
		}
		if (args.length < 2) {
			Methods.msg(sender, "&7/tags unset [username]");
			return false;
		}
		if (this.getNetworkManagerBridge().getPlayer(args[1]) == null) {
			Methods.msg(sender, this.getNetworkManagerBridge().getMessage("lang_target_invalid").replace("%playername%", args[1]).replaceAll("%pluginprefix%", this.getNetworkManagerBridge().getMessage("lang_prefix")));
			return false;
		}

		return true;
	}

	// Integer.parseInt decides, so signed values like "-1" pass, while "1.5" and numbers beyond
	// the int range fail.
	private boolean isNumber(String text) {
		try {
			Integer.parseInt(text);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
