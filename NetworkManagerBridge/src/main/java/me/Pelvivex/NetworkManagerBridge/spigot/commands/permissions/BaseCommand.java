/*
 * Runs the /nmperms permission command and its tab completion for players and groups. execute
 * first requires one of two permission nodes and prints a usage list when there are no arguments.
 * Otherwise it routes on the first word (user, groups, group), then on the argument count and the
 * action word in args[2]. Each action reads or changes state through the CachedPermissions taken
 * from the permission manager, with players resolved by name through the bridge's cached player
 * lookup, and reports every outcome to the sender through the bridge's messaging methods.
 * tabComplete offers the matching sub-command words or group names for the word being typed, and
 * resolveArgs turns a null argument array into an empty one.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.commands.permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Permission;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.ICommand;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions.NMPermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * Holds no state beyond its two collaborators. Both execute and tabComplete cast the permission
 * manager to NMPermissionManager, so it must be that type or those calls throw ClassCastException.
 */
public class BaseCommand {

	/**
	 * Used for every reply (msg, msgPermissionsCMD, format) and for reaching the cache manager
	 * that resolves players by name.
	 */
	private final NetworkManagerBridge networkManagerBridge;
	/**
	 * Declared as the API interface but only ever used after a cast, to reach
	 * getCachedPermissions.
	 */
	private final PermissionManager permissionManager;

	public BaseCommand(NetworkManagerBridge networkManagerBridge, PermissionManager permissionManager) {
		this.networkManagerBridge = networkManagerBridge;
		this.permissionManager = permissionManager;
	}

	/**
	 * Every reply goes through msgPermissionsCMD, which puts PermissionManagerBase.pluginPrefixShort
	 * in front of it.
	 */
	public boolean execute(ICommand invoker, String sender, String[] args) {
		// Either node is enough. A sender lacking both gets a single unprefixed message.
		if(!invoker.hasPermission(sender, "networkmanager.permissions") && !invoker.hasPermission(sender, "networkmanager.*")) {
			getNetworkManagerBridge().msg(sender, "§4No Permission");
			return true;
		}
		
		// Help is printed but the method does not return here; with zero arguments the next block
		// is skipped, so control reaches the final return false.
		if(args.length == 0) {
			getNetworkManagerBridge().msgPermissionsCMD(sender, "NetworkManager Permission System");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "§6Player Management");
			// User permissions
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] add [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] remove [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] clearperms");
			
			// User Group Management
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] addgroup [group]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] removegroup [group]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] setgroup [group]");
			
			// User Specials
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username] haspermission [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms user [username]");
			
			// Group Management
			getNetworkManagerBridge().msgPermissionsCMD(sender, "§6Group Management");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms groups");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] create");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] delete");
			
			// Group Permissions
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] add [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] remove [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] clearperms");
			
			// Group Prefixes
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] prefix set/remove [parent]");
			
			// Group Parents
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] parents add/remove [parent]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] setparent [parent]");
			
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] setdefault [true|false]");
			
			// Group Specials
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group] haspermission [permission]");
			getNetworkManagerBridge().msgPermissionsCMD(sender, "/nmperms group [group]");
		}
		
		// The three first words are tested as separate ifs. They are distinct literals, so at most
		// one branch runs, and an unknown first word produces no reply at all.
		if(args.length > 0) {
			// Both caches are fetched before the first word is checked, so this happens even when
			// args[0] matches nothing.
			CachedPermissions permissions = ((NMPermissionManager) getPermissionManager()).getCachedPermissions();
			CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
			
			// USER commands
			if(args[0].equalsIgnoreCase("user") && (args.length >= 2) && (args[1] != null)) {
				// Get variables
				String username = args[1];
				// With four arguments, args[2] picks the action and args[3] is the permission or
				// group name. The actions are separate ifs, but equalsIgnoreCase on distinct words
				// lets at most one match. An unknown action word, or a length of five or more,
				// sends no reply.
				if(args.length == 4) {
					// Add perm to user
					if(args[2].equalsIgnoreCase("add")) {
						String permission = args[3];
						
						// Each user action resolves the player by the typed name first. A null
						// result stops that action with the same "does not exist" reply.
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						// Adding is refused whenever the same hasPermission lookup used by the
						// haspermission action answers true for this permission string.
						if(permissions.hasPermission(player, permission)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7already has the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						perm.setType("USER");
						// A user permission is built with type USER and the player's UUID string
						// as its name. The remove and clearperms branches give the permission the
						// same type and name before calling removeUserPerm.
						perm.setName(player.getUuid().toString());
						
						permissions.addUserPerm(perm, player);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully added permission §6" + permission + " §7to user §6" + player.getRealName());
					}
					
					// Remove perm from user
					if(args[2].equalsIgnoreCase("remove")) {
						String permission = args[3];
						
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						if(!permissions.hasPermission(player, permission)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7does not have the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						perm.setType("USER");
						perm.setName(player.getUuid().toString());
						
						// Reached only after hasPermission answered true, so a permission the
						// lookup does not report is never passed to removeUserPerm.
						permissions.removeUserPerm(perm, player);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed permission §6" + permission + " §7from §6 " + player.getRealName());
					}
					
					// Add user to group
					if(args[2].equalsIgnoreCase("addgroup")) {
						String groupname = args[3];
						
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						// The group is looked up a second time after the existence check; the two
						// calls are expected to return the same group.
						Group group = permissions.getGroup(groupname);
						
						// addgroup refuses a group the player is already in, so addUserGroup is
						// only called for a new membership.
						if(permissions.isInGroup(player, group)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7is already in the group §6" + group.getName());
							return true;
						}
						
						permissions.addUserGroup(player, group);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully added user §6" + player.getRealName() + " §7to group §6" + group.getName());
					}
					
					// Set user to group
					if(args[2].equalsIgnoreCase("setgroup")) {
						String groupname = args[3];
						
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						// Unlike addgroup and removegroup, no membership check comes before this
						// call. Any effect on the player's other groups is decided inside
						// setUserGroup.
						permissions.setUserGroup(player, group);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully set user §6" + player.getRealName() + " §7to group §6" + group.getName());
					}
					
					// Remove user from group
					if(args[2].equalsIgnoreCase("removegroup")) {
						String groupname = args[3];
						
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(!permissions.isInGroup(player, group)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7is not in the group §6" + group.getName());
							return true;
						}
						
						// Reached only after isInGroup answered true. A player outside the group
						// gets the "is not in the group" reply and nothing changes.
						permissions.removeUserGroup(player, group);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed user §6" + player.getRealName() + " §7from group§6 " + group.getName());
					}
					
					
					// Player has Perm
					if(args[2].equalsIgnoreCase("haspermission")) {
						String permission = args[3];
						
						Player player = cachedPlayer.getPlayer(username);
						if(player == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
							return true;
						}
						
						// This null reply goes through msg rather than msgPermissionsCMD, so
						// unlike the other replies in this branch it carries no plugin prefix.
						if(permission == null) {
							getNetworkManagerBridge().msg(sender, "§cPermission can't be empty or null");
							return true;
						}
						
						if(permissions.hasPermission(player, permission)) {
							// Has Perm
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7has the permission §6" + permission);
						}else{
							// Does not have Perm
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§6" + player.getRealName() + " §7does not have the permission §6" + permission);
						}
					}
				}
				
				// Clears perms
				if((args.length == 3) && (args[2].equalsIgnoreCase("clearperms"))) {
					// clearperms runs only with exactly three arguments. For "/nmperms user Steve
					// clearperms" args is [user, Steve, clearperms], length 3.
					Player player = cachedPlayer.getPlayer(username);
					if(player == null) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
						return true;
					}
					
					// Each entry returned for the player is first given type USER and the player's
					// UUID string as its name, the same shape the add branch builds, and then
					// passed to removeUserPerm. The success reply is sent even when the list was
					// empty.
					for(Permission perm : permissions.getUserPerms(player)) {
						perm.setType("USER");
						perm.setName(player.getUuid().toString());
						
						permissions.removeUserPerm(perm, player);
					}
					
					getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed all §6permissions §7from §6 " + player.getRealName());
				}
				
				// Get Permissions
				if(args.length == 2) {
					Player player = cachedPlayer.getPlayer(username);
					if(player == null) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis player does not exist");
						return true;
					}
					
					// With only a name given, the player's info is printed: name, UUID, then
					// groups and permissions, each list showing "-" when it is empty.
					getNetworkManagerBridge().msgPermissionsCMD(sender, "Username: §6" + player.getRealName());
					getNetworkManagerBridge().msgPermissionsCMD(sender, "UUID: §6" + player.getUuid());
					
					ArrayList<Group> groups = permissions.getUserGroups(player);
					if(groups.size() == 0) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Groups: §6-");
					}else{
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Groups: ");
						for(Group g : groups) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + g.getName());
						}
					}
					
					ArrayList<Permission> userpermissions = permissions.getUserPerms(player); 
					if(userpermissions.size() == 0) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Permissions: §6-");
					}else{
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Permissions: ");
						for(Permission perm : userpermissions) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + perm.getPermission());
						}
					}
				}
			}
			
			// Gets groups
			if(args[0].equalsIgnoreCase("groups")) {
				// "groups" does not check the argument count, so extra words after it are ignored
				// and the list is still printed.
				getNetworkManagerBridge().msgPermissionsCMD(sender, "Available Groups:");
				
				for(Group g : permissions.getGroups()) {
					// The count is the size of the Group object's own permission list. For
					// example, a group holding three entries prints "- admin [3 Permissions]".
					getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + g.getName() + " §7[" + g.getPermissions().size() + " Permissions]");
				}
			}
			// Group commands
			if(args[0].equalsIgnoreCase("group") && (args.length >= 2) && (args[1] != null)) {
				// Get variables
				String groupname = args[1];
				
				// Five arguments carry the two-word actions "parents add/remove" and "prefix
				// set/remove"; args[4] is the parent group's name or the prefix text.
				if(args.length == 5) {
					if((args[2].equalsIgnoreCase("parents")) && (args[3].equalsIgnoreCase("add"))) {
						String input = args[4];
						
						// Both the target group and the named parent must exist. The reply does
						// not say which lookup failed.
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						// A parent already linked is refused, so addGroupParent only sees a new
						// link. The remove branch below mirrors this with the opposite check.
						if(permissions.hasParent(group, parent)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 already has the parent group §6" + parent.getName());
							return true;
						}
						permissions.addGroupParent(group, parent);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully added parent group §6" + parent.getName() + "§7 to group §6" + group.getName());
					}
					if((args[2].equalsIgnoreCase("parents")) && (args[3].equalsIgnoreCase("remove"))) {
						String input = args[4];
						
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						if(!permissions.hasParent(group, parent)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 does not have the parent group §6" + parent.getName());
							return true;
						}
						permissions.removeGroupParent(group, parent);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed parent group §6" + parent.getName() + "§7 from group §6" + group.getName());
					}
					if((args[2].equalsIgnoreCase("prefix")) && (args[3].equalsIgnoreCase("set"))) {
						String prefixinput = args[4];
						
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						// The set action only checks that the group exists. Unlike remove, it does
						// not ask hasGroupPrefix before calling setGroupPrefix.
						Group group = permissions.getGroup(groupname);
						// The prefix text is a single argument, so it cannot contain spaces. Only
						// prefix-related replies pass through format; the other replies
						// send the raw string.
						permissions.setGroupPrefix(group, prefixinput);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, getNetworkManagerBridge().format("Successfully set prefix §6" + prefixinput + "§7 for group §6" + group.getName()));
					}
					if((args[2].equalsIgnoreCase("prefix")) && (args[3].equalsIgnoreCase("remove"))) {
						String prefixinput = args[4];
						
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						// Removal needs hasGroupPrefix to accept the typed text for this group;
						// otherwise nothing is removed and the reply names the missing prefix.
						if(!permissions.hasGroupPrefix(group, prefixinput)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, getNetworkManagerBridge().format("§7The group §6" + group.getName() + "§7 does not have the prefix §6" + prefixinput));
							return true;
						}
						
						// Reached only once hasGroupPrefix has confirmed the prefix, so
						// removeGroupPrefix is never called for text the group does not have.
						permissions.removeGroupPrefix(group, prefixinput);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, getNetworkManagerBridge().format("Successfully removed prefix §6" + prefixinput + "§7 from group §6" + group.getName()));
					}
				}
				
				// Four arguments carry the group actions add, remove, setparent, setdefault and
				// haspermission; args[3] is their single value.
				if(args.length == 4) {
					if(args[2].equalsIgnoreCase("add")) {
						String permission = args[3];
						
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						// As with users, adding is refused when hasPermission already answers true
						// for this group and permission string.
						if(permissions.hasPermission(group, permission)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 already has the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						// A group permission is built with the group's name as its name and type
						// GROUP. The remove and clearperms branches build the same shape before
						// removeGroupPerm.
						perm.setName(group.getName());
						perm.setType("GROUP");
						
						permissions.addGroupPerm(group, perm);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully added permission §6" + permission + "§7 to group §6" + group.getName());			
					}
					
					if(args[2].equalsIgnoreCase("remove")) {
						String permission = args[3];
						
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(!permissions.hasPermission(group, permission)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 does not have the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						perm.setName(group.getName());
						perm.setType("GROUP");
						
						permissions.removeGroupPerm(group, perm);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed permission §6" + permission + "§7 from group §6" + group.getName());			
					}

					// Set real parent group
					if(args[2].equalsIgnoreCase("setparent")) {
						String input = args[3];
						
						// setparent, like parents add, requires both groups to exist, but checks
						// nothing further.
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						// There is no hasParent check here, so the success reply is sent whenever
						// both groups exist. How this differs from parents add is decided by
						// setGroupParent.
						permissions.setGroupParent(group, parent);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully set parent group §6" + parent.getName() + "§7 to group §6" + group.getName());
					}
					
					// is DefaultGroup
					if(args[2].equalsIgnoreCase("setdefault")) {
						String input = args[3];
						// Only the word "true", in any case, sets the flag. "TRUE" gives true,
						// while "yes", "1" or "false" all give false, and false is applied without
						// an error.
						boolean isDefault = false;
						
						if(input.equalsIgnoreCase("true")) {
							isDefault = true;
						}
						
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						permissions.setDefault(group, isDefault);
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully set group §6" + group.getName() + "§7 default value to §6" + isDefault);
					}
					
					// Does group have perm
					if(args[2].equalsIgnoreCase("haspermission")) {
						String input = args[3];
						
						// This branch looks the group up once and tests the result, unlike the
						// other branches, which call getGroup before and after the check.
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						if(input == null) {
							getNetworkManagerBridge().msg(sender, "§cPermission can't be empty or null");
							return true;
						}
						
						if(permissions.hasPermission(group, input)) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 has the permission §6" + input);
						}else{
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7The group §6" + group.getName() + "§7 does not have the permission §6" + input);
						}
					}
				}
				
				if(args.length == 3) {
					if(args[2].equalsIgnoreCase("create")) {
						// create is refused when getGroup already finds the name.
						if(permissions.getGroup(groupname) != null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group already exists");
							return true;
						}
						
						// The group is created under args[1] exactly as typed, and the reply
						// echoes that same text.
						permissions.createGroup(groupname);
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully created group §6" + groupname);
					}
					
					if(args[2].equalsIgnoreCase("delete")) {
						if(permissions.getGroup(groupname) == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						permissions.removeGroup(group);
						// The reply echoes the typed name rather than group.getName().
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully deleted group §6" + groupname);
					}
					
					// With three arguments "parents" only lists the parent groups; the
					// five-argument form adds or removes them.
					if(args[2].equalsIgnoreCase("parents")) {
						
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						ArrayList<Group> grouparray = permissions.getParentGroups(group);
						if(grouparray.size() == 0) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "Parent Groups: §6-");
						}else{
							getNetworkManagerBridge().msgPermissionsCMD(sender, "Parent Groups: ");
							for(Group g : grouparray) {
								getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + g.getName());
							}
						}
					}
					
					// "prefix" with three arguments lists the group's prefixes. Each entry passes
					// through format before sending.
					if(args[2].equalsIgnoreCase("prefix")) {
						
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						// Each prefix entry's text is shown via getPrefix, and "-" stands for an
						// empty list.
						ArrayList<Prefix> prefixarray = permissions.getGroupPrefixes(group);
						if(prefixarray.size() == 0) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "Group Prefixes: §6-");
						}else{
							getNetworkManagerBridge().msgPermissionsCMD(sender, "Group Prefixes: ");
							for(Prefix prefix : prefixarray) {
								getNetworkManagerBridge().msgPermissionsCMD(sender, getNetworkManagerBridge().format("§7- §6" + prefix.getPrefix()));
							}
						}
					}
					
					if(args[2].equalsIgnoreCase("clearperms")) {
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
							return true;
						}
						
						// Each stored entry is given type GROUP and the group's name before
						// removeGroupPerm, matching what the add branch builds. The success reply
						// is sent even if the group had no permissions.
						for(Permission perm : permissions.getGroupPerms(group)) {
							perm.setType("GROUP");
							perm.setName(group.getName());
							
							permissions.removeGroupPerm(group, perm);
						}
						
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Successfully removed all §6permissions§7 from group §6" + group.getName());
					}
				}
				
				if(args.length == 2) {
					// With only a group name, the group's info is printed: name, default flag,
					// parent groups and permissions, each list showing "-" when empty.
					Group group = permissions.getGroup(groupname);
					if(group == null) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "§cThis group does not exist");
						return true;
					}
					
					getNetworkManagerBridge().msgPermissionsCMD(sender, "Name: §6" + group.getName());
					// Shows the flag that setdefault changes through setDefault.
					getNetworkManagerBridge().msgPermissionsCMD(sender, "Default: §6" + group.isDefaultGroup());
					
					ArrayList<Group> grouparray = permissions.getParentGroups(group);
					if(grouparray.size() == 0) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Parent Groups: §6-");
					}else{
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Parent Groups: ");
						for(Group g : grouparray) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + g.getName());
						}
					}
					
					ArrayList<Permission> grouppermissions = permissions.getGroupPerms(group); 
					if(grouppermissions.size() == 0) {
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Permissions: §6-");
					}else{
						getNetworkManagerBridge().msgPermissionsCMD(sender, "Permissions: ");
						for(Permission perm : grouppermissions) {
							getNetworkManagerBridge().msgPermissionsCMD(sender, "§7- §6" + perm.getPermission());
						}
					}
				}
			}
		}

		// Every path that did not return early ends here, including successful actions and the
		// help listing. The executor ignores the result.
		return false;
	}

	/**
	 * Offers the words of the sub-commands, and group names where a group is expected. Null lets
	 * the server offer player names.
	 */
	public List<String> tabComplete(ICommand invoker, String sender, String[] args) {
		// words stays null unless one of the argument positions below matches, and null is then
		// returned unchanged.
		List<String> words = null;
		// The first word is completed from the three top-level commands. The second word after
		// "user" matches no case, so null is returned there.
		if(args.length == 1) {
			words = Arrays.asList("user", "groups", "group");
		} else if(args.length == 3 && args[0].equalsIgnoreCase("user")) {
			// Completes the action word after "user [username]". For example, ["user", "Steve",
			// "add"] keeps "add" and "addgroup" after the prefix filter below.
			words = Arrays.asList("add", "remove", "clearperms", "addgroup", "removegroup", "setgroup", "haspermission");
		} else if(args.length == 3 && args[0].equalsIgnoreCase("group")) {
			words = Arrays.asList("add", "remove", "clearperms", "create", "delete", "parents", "prefix", "setparent", "setdefault", "haspermission");
		} else if((args.length == 2 && args[0].equalsIgnoreCase("group")) || (args.length == 4 && args[2].toLowerCase().endsWith("group")) || (args.length == 4 && args[2].equalsIgnoreCase("setparent")) || (args.length == 5 && args[2].equalsIgnoreCase("parents"))) {
			words = new ArrayList<>();
			for(Group g : ((NMPermissionManager) getPermissionManager()).getCachedPermissions().getGroups()) {
				words.add(g.getName());
			}
		}
		// With zero arguments no case above matches, so this return also keeps args[args.length -
		// 1] below from being read on an empty array.
		if(words == null) {
			return null;
		}
		List<String> output = new ArrayList<>();
		for(String word : words) {
			// The last word is matched as a case-insensitive prefix. An empty last word matches
			// every candidate, and "AD" keeps "add" and "addgroup".
			if(word.toLowerCase().startsWith(args[args.length - 1].toLowerCase())) {
				output.add(word);
			}
		}
		// An empty list, unlike null, tells the caller that this position has no matching
		// suggestions.
		return output;
	}

	/**
	 * Null becomes an empty array; otherwise the arguments are kept as typed (a trailing empty
	 * word is how the server asks for the next word).
	 */
	public static String[] resolveArgs(String[] args) {
		return args == null ? new String[0] : args;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}

	private PermissionManager getPermissionManager() {
		return permissionManager;
	}

}
