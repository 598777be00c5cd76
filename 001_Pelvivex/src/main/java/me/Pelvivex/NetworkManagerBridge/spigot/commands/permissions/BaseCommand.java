package me.Pelvivex.NetworkManagerBridge.commands;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Permission;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.util.Methods;
import me.Pelvivex.NetworkManagerBridge.util.Player;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /nmperms. The first argument picks "user", "group" or "groups", and the exact argument
 * count picks which subcommands are checked. A subcommand word typed with the wrong number of
 * arguments matches nothing and produces no reply.
 */
public class PermissionCommand implements CommandExecutor {

	/**
	 * Section-sign colour codes are embedded directly in the string. Every reply below is built by
	 * plain concatenation onto this prefix.
	 */
	private String prefix = "§cNMPerms §8» §7";
	
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args) {
		// Either node is enough. A sender lacking both gets a single unprefixed message, and true
		// is returned so Bukkit does not add its usage text.
		if(!commandSender.hasPermission("networkmanager.permissions") && !commandSender.hasPermission("networkmanager.*")) {
			commandSender.sendMessage("§4No Permission");
			return true;
		}
		
		// The help listing returns nothing itself. Because args is empty, the block below is
		// skipped and control reaches the final return.
		if(args.length == 0) {
			commandSender.sendMessage(prefix + "NetworkManager Permission System");
			commandSender.sendMessage(prefix + "§6Player Management");
			// User permissions
			commandSender.sendMessage(prefix + "/nmperms user [username] add [permission]");
			commandSender.sendMessage(prefix + "/nmperms user [username] remove [permission]");
			commandSender.sendMessage(prefix + "/nmperms user [username] clearperms");
			
			// User Group Management
			commandSender.sendMessage(prefix + "/nmperms user [username] addgroup [group]");
			commandSender.sendMessage(prefix + "/nmperms user [username] removegroup [group]");
			commandSender.sendMessage(prefix + "/nmperms user [username] setgroup [group]");
			
			// User Specials
			commandSender.sendMessage(prefix + "/nmperms user [username] haspermission [permission]");
			commandSender.sendMessage(prefix + "/nmperms user [username]");
			
			// Group Management
			commandSender.sendMessage(prefix + "§6Group Management");
			commandSender.sendMessage(prefix + "/nmperms groups");
			commandSender.sendMessage(prefix + "/nmperms group [group] create");
			commandSender.sendMessage(prefix + "/nmperms group [group] delete");
			
			// Group Permissions
			commandSender.sendMessage(prefix + "/nmperms group [group] add [permission]");
			commandSender.sendMessage(prefix + "/nmperms group [group] remove [permission]");
			commandSender.sendMessage(prefix + "/nmperms group [group] clearperms");
			
			// Group Prefixes
			commandSender.sendMessage(prefix + "/nmperms group [group] prefix set/remove [parent]");
			
			// Group Parents
			commandSender.sendMessage(prefix + "/nmperms group [group] parents add/remove [parent]");
			commandSender.sendMessage(prefix + "/nmperms group [group] setparent [parent]");
			
			commandSender.sendMessage(prefix + "/nmperms group [group] setdefault [true|false]");
			
			// Group Specials
			commandSender.sendMessage(prefix + "/nmperms group [group] haspermission [permission]");
			commandSender.sendMessage(prefix + "/nmperms group [group]");
		}
		
		if(args.length > 0) {
			CachedPermissions permissions = NetworkManagerBridge.getPermissionManager();
			// The cast depends on the module registered as "Player" being a CachedPlayer. Any
			// other type throws ClassCastException here on every call with arguments.
			CachedPlayer p = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
			
			// USER commands
			if(args[0].equalsIgnoreCase("user") && (args.length >= 2) && (args[1] != null)) {
				// Get variables
				String username = args[1];
				// Four arguments are "user <name> <action> <value>". Each action re-resolves the
				// player, so an unknown name is reported separately in every branch.
				if(args.length == 4) {
					// Add perm to user
					if(args[2].equalsIgnoreCase("add")) {
						String permission = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						if(permissions.hasPermission(player, permission)) {
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7already has the permission §6" + permission);
							return true;
						}
						
						// A user permission is stored with type "USER" and the player's UUID
						// string as its name, not the typed username.
						Permission perm = new Permission(permission);
						perm.setType("USER");
						perm.setName(player.getUuid().toString());
						
						permissions.addUserPerm(perm, player);
						commandSender.sendMessage(prefix + "Successfully added permission §6" + permission + " §7to user §6" + player.getRealName());
					}
					
					// Remove perm from user
					if(args[2].equalsIgnoreCase("remove")) {
						String permission = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						if(!permissions.hasPermission(player, permission)) {
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7does not have the permission §6" + permission);
							return true;
						}
						
						// This object is built with the same type and name fields as in the add
						// branch. The removal call therefore receives the same shape that add
						// stored.
						Permission perm = new Permission(permission);
						perm.setType("USER");
						perm.setName(player.getUuid().toString());
						
						permissions.removeUserPerm(perm, player);
						commandSender.sendMessage(prefix + "Successfully removed permission §6" + permission + " §7from §6 " + player.getRealName());
					}
					
					// Add user to group
					if(args[2].equalsIgnoreCase("addgroup")) {
						String groupname = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(permissions.isInGroup(player, group)) {
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7is already in the group §6" + group.getName());
							return true;
						}
						
						permissions.addUserGroup(player, group);
						commandSender.sendMessage(prefix + "Successfully added user §6" + player.getRealName() + " §7to group §6" + group.getName());
					}
					
					// Set user to group
					if(args[2].equalsIgnoreCase("setgroup")) {
						String groupname = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						// Unlike addgroup, there is no membership check here, so setting the group
						// the player already has still reports success.
						permissions.setUserGroup(player, group);
						
						commandSender.sendMessage(prefix + "Successfully set user §6" + player.getRealName() + " §7to group §6" + group.getName());
					}
					
					// Remove user from group
					if(args[2].equalsIgnoreCase("removegroup")) {
						String groupname = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(!permissions.isInGroup(player, group)) {
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7is not in the group §6" + group.getName());
							return true;
						}
						
						permissions.removeUserGroup(player, group);
						commandSender.sendMessage(prefix + "Successfully removed user §6" + player.getRealName() + " §7from group§6 " + group.getName());
					}
					
					
					// Player has Perm
					if(args[2].equalsIgnoreCase("haspermission")) {
						String permission = args[3];
						
						Player player = p.getPlayer(username);
						if(player == null) {
							commandSender.sendMessage(prefix + "§cThis player does not exist");
							return true;
						}
						
						if(permission == null) {
							commandSender.sendMessage("§cPermission can't be empty or null");
							return true;
						}
						
						if(permissions.hasPermission(player, permission)) {
							// Has Perm
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7has the permission §6" + permission);
						}else{
							// Does not have Perm
							commandSender.sendMessage(prefix + "§6" + player.getRealName() + " §7does not have the permission §6" + permission);
						}
					}
				}
				
				// Clears perms
				if((args.length == 3) && (args[2].equalsIgnoreCase("clearperms"))) {
					// Three arguments for a user only means "clearperms". Any other third word
					// with three arguments does nothing.
					Player player = p.getPlayer(username);
					if(player == null) {
						commandSender.sendMessage(prefix + "§cThis player does not exist");
						return true;
					}
					
					// Before each removal, every stored permission is given type "USER" and the
					// player's UUID, matching how the add branch labels them.
					for(Permission perm : permissions.getUserPerms(player)) {
						perm.setType("USER");
						perm.setName(player.getUuid().toString());
						
						permissions.removeUserPerm(perm, player);
					}
					
					commandSender.sendMessage(prefix + "Successfully removed all §6permissions §7from §6 " + player.getRealName());
				}
				
				// Get Permissions
				if(args.length == 2) {
					// "user <name>" alone prints the name, UUID, groups and direct permissions. An
					// empty list prints "-" instead of a heading with no entries.
					Player player = p.getPlayer(username);
					if(player == null) {
						commandSender.sendMessage(prefix + "§cThis player does not exist");
						return true;
					}
					
					commandSender.sendMessage(prefix + "Username: §6" + player.getRealName());
					commandSender.sendMessage(prefix + "UUID: §6" + player.getUuid());
					
					ArrayList<Group> groups = permissions.getUserGroups(player);
					if(groups.size() == 0) {
						commandSender.sendMessage(prefix + "Groups: §6-");
					}else{
						commandSender.sendMessage(prefix + "Groups: ");
						for(Group g : groups) {
							commandSender.sendMessage(prefix + "§7- §6" + g.getName());
						}
					}
					
					ArrayList<Permission> userpermissions = permissions.getUserPerms(player); 
					if(userpermissions.size() == 0) {
						commandSender.sendMessage(prefix + "Permissions: §6-");
					}else{
						commandSender.sendMessage(prefix + "Permissions: ");
						for(Permission perm : userpermissions) {
							commandSender.sendMessage(prefix + "§7- §6" + perm.getPermission());
						}
					}
				}
			}
			
			// Gets groups
			if(args[0].equalsIgnoreCase("groups")) {
				commandSender.sendMessage(prefix + "Available Groups:");
				
				for(Group g : permissions.getGroups()) {
					commandSender.sendMessage(prefix + "§7- §6" + g.getName() + " §7[" + g.getPermissions().size() + " Permissions]");
				}
			}
			// Group commands
			if(args[0].equalsIgnoreCase("group") && (args.length >= 2) && (args[1] != null)) {
				// Get variables
				String groupname = args[1];
				
				// Five arguments cover "parents add/remove <group>" and "prefix set/remove
				// <text>". In both cases the fourth word selects the operation.
				if(args.length == 5) {
					if((args[2].equalsIgnoreCase("parents")) && (args[3].equalsIgnoreCase("add"))) {
						String input = args[4];
						
						// Both the target group and the named parent must exist before either is
						// fetched for use.
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							commandSender.sendMessage(prefix + "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						// Adding an existing parent is rejected without calling addGroupParent.
						if(permissions.hasParent(group, parent)) {
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 already has the parent group §6" + parent.getName());
							return true;
						}
						permissions.addGroupParent(group, parent);
						commandSender.sendMessage(prefix + "Successfully added parent group §6" + parent.getName() + "§7 to group §6" + group.getName());
					}
					if((args[2].equalsIgnoreCase("parents")) && (args[3].equalsIgnoreCase("remove"))) {
						String input = args[4];
						
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							commandSender.sendMessage(prefix + "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						if(!permissions.hasParent(group, parent)) {
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 does not have the parent group §6" + parent.getName());
							return true;
						}
						permissions.removeGroupParent(group, parent);
						commandSender.sendMessage(prefix + "Successfully removed parent group §6" + parent.getName() + "§7 from group §6" + group.getName());
					}
					if((args[2].equalsIgnoreCase("prefix")) && (args[3].equalsIgnoreCase("set"))) {
						String prefixinput = args[4];
						
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						// The prefix text is a single argument, so it cannot contain spaces. Only
						// prefix-related replies pass through Methods.format; the other replies
						// send the raw string.
						permissions.setGroupPrefix(group, prefixinput);
						
						commandSender.sendMessage(Methods.format(prefix + "Successfully set prefix §6" + prefixinput + "§7 for group §6" + group.getName()));
					}
					if((args[2].equalsIgnoreCase("prefix")) && (args[3].equalsIgnoreCase("remove"))) {
						String prefixinput = args[4];
						
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						// Removal requires the exact prefix text to already be present on the
						// group according to hasGroupPrefix.
						if(!permissions.hasGroupPrefix(group, prefixinput)) {
							commandSender.sendMessage(Methods.format(prefix + "§7The group §6" + group.getName() + "§7 does not have the prefix §6" + prefixinput));
							return true;
						}
						
						permissions.removeGroupPrefix(group, prefixinput);
						
						commandSender.sendMessage(Methods.format(prefix + "Successfully removed prefix §6" + prefixinput + "§7 from group §6" + group.getName()));
					}
				}
				
				// Four arguments are "group <name> <action> <value>".
				if(args.length == 4) {
					if(args[2].equalsIgnoreCase("add")) {
						String permission = args[3];
						
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(permissions.hasPermission(group, permission)) {
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 already has the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						// Group permissions are labelled with the group's stored name and type
						// "GROUP", mirroring the "USER"/UUID labelling used for players.
						perm.setName(group.getName());
						perm.setType("GROUP");
						
						permissions.addGroupPerm(group, perm);
						
						commandSender.sendMessage(prefix + "Successfully added permission §6" + permission + "§7 to group §6" + group.getName());			
					}
					
					if(args[2].equalsIgnoreCase("remove")) {
						String permission = args[3];
						
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						
						if(!permissions.hasPermission(group, permission)) {
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 does not have the permission §6" + permission);
							return true;
						}
						
						Permission perm = new Permission(permission);
						perm.setName(group.getName());
						perm.setType("GROUP");
						
						permissions.removeGroupPerm(group, perm);
						
						commandSender.sendMessage(prefix + "Successfully removed permission §6" + permission + "§7 from group §6" + group.getName());			
					}

					// Set real parent group
					if(args[2].equalsIgnoreCase("setparent")) {
						String input = args[3];
						
						if((permissions.getGroup(groupname) == null) || (permissions.getGroup(input) == null)) {
							commandSender.sendMessage(prefix + "§cOne of the groups does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						Group parent = permissions.getGroup(input);
						
						// Unlike "parents add", this does not check whether the parent is already
						// set, and it reports success either way.
						permissions.setGroupParent(group, parent);
						commandSender.sendMessage(prefix + "Successfully set parent group §6" + parent.getName() + "§7 to group §6" + group.getName());
					}
					
					// is DefaultGroup
					if(args[2].equalsIgnoreCase("setdefault")) {
						String input = args[3];
						// Only "true", in any letter case, sets the flag. Any other word, for
						// example "yes" or "1", sets it to false.
						boolean bool = false;
						
						if(input.equalsIgnoreCase("true")) {
							bool = true;
						}
						
						// The boolean is parsed before the existence check, but nothing is changed
						// unless the group exists.
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						permissions.setDefault(group, bool);
						
						commandSender.sendMessage(prefix + "Successfully set group §6" + group.getName() + "§7 default value to §6" + bool);
					}
					
					// Does group have perm
					if(args[2].equalsIgnoreCase("haspermission")) {
						String input = args[3];
						
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						if(input == null) {
							commandSender.sendMessage("§cPermission can't be empty or null");
							return true;
						}
						
						if(permissions.hasPermission(group, input)) {
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 has the permission §6" + input);
						}else{
							commandSender.sendMessage(prefix + "§7The group §6" + group.getName() + "§7 does not have the permission §6" + input);
						}
					}
				}
				
				// Three arguments are create, delete, parents, prefix or clearperms.
				if(args.length == 3) {
					if(args[2].equalsIgnoreCase("create")) {
						if(permissions.getGroup(groupname) != null) {
							commandSender.sendMessage(prefix + "§cThis group already exists");
							return true;
						}
						
						// The group is created under the name exactly as typed. The existence
						// check above goes through getGroup with the same string.
						permissions.createGroup(groupname);
						commandSender.sendMessage(prefix + "Successfully created group §6" + groupname);
					}
					
					if(args[2].equalsIgnoreCase("delete")) {
						if(permissions.getGroup(groupname) == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						Group group = permissions.getGroup(groupname);
						permissions.removeGroup(group);
						// The confirmation echoes the typed name rather than group.getName(), so
						// it may differ in letter case from the stored name.
						commandSender.sendMessage(prefix + "Successfully deleted group §6" + groupname);
					}
					
					if(args[2].equalsIgnoreCase("parents")) {
						
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						ArrayList<Group> grouparray = permissions.getParentGroups(group);
						if(grouparray.size() == 0) {
							commandSender.sendMessage(prefix + "Parent Groups: §6-");
						}else{
							commandSender.sendMessage(prefix + "Parent Groups: ");
							for(Group g : grouparray) {
								commandSender.sendMessage(prefix + "§7- §6" + g.getName());
							}
						}
					}
					
					// "prefix" with three arguments lists the group's prefixes. Each entry passes
					// through Methods.format before sending.
					if(args[2].equalsIgnoreCase("prefix")) {
						
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						ArrayList<Prefix> prefixarray = permissions.getGroupPrefixes(group);
						if(prefixarray.size() == 0) {
							commandSender.sendMessage(prefix + "Group Prefixes: §6-");
						}else{
							commandSender.sendMessage(prefix + "Group Prefixes: ");
							for(Prefix p2 : prefixarray) {
								commandSender.sendMessage(Methods.format(prefix + "§7- §6" + p2.getPrefix()));
							}
						}
					}
					
					if(args[2].equalsIgnoreCase("clearperms")) {
						Group group = permissions.getGroup(groupname);
						if(group == null) {
							commandSender.sendMessage(prefix + "§cThis group does not exist");
							return true;
						}
						
						// Each permission is relabelled with type "GROUP" and the group's name
						// before removal, matching the labelling used by the add branch.
						for(Permission perm : permissions.getGroupPerms(group)) {
							perm.setType("GROUP");
							perm.setName(group.getName());
							
							permissions.removeGroupPerm(group, perm);
						}
						
						commandSender.sendMessage(prefix + "Successfully removed all §6permissions§7 from group §6" + group.getName());
					}
				}
				
				// "group <name>" alone prints the name, the default flag, parent groups and the
				// group's own permission list. An empty list shows "-".
				if(args.length == 2) {
					Group group = permissions.getGroup(groupname);
					if(group == null) {
						commandSender.sendMessage(prefix + "§cThis group does not exist");
						return true;
					}
					
					commandSender.sendMessage(prefix + "Name: §6" + group.getName());
					commandSender.sendMessage(prefix + "Default: §6" + group.isDefaultGroup());
					
					ArrayList<Group> grouparray = permissions.getParentGroups(group);
					if(grouparray.size() == 0) {
						commandSender.sendMessage(prefix + "Parent Groups: §6-");
					}else{
						commandSender.sendMessage(prefix + "Parent Groups: ");
						for(Group g : grouparray) {
							commandSender.sendMessage(prefix + "§7- §6" + g.getName());
						}
					}
					
					ArrayList<Permission> grouppermissions = permissions.getGroupPerms(group); 
					if(grouppermissions.size() == 0) {
						commandSender.sendMessage(prefix + "Permissions: §6-");
					}else{
						commandSender.sendMessage(prefix + "Permissions: ");
						for(Permission perm : grouppermissions) {
							commandSender.sendMessage(prefix + "§7- §6" + perm.getPermission());
						}
					}
				}
			}
		}

		// Every path that did not return early ends here, including successful actions and the
		// help listing. Bukkit responds to false by sending the usage text configured for the
		// command.
		return false;
	}

}
