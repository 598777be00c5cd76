/*
 * Declares the operations a permission store offers: permissions and group membership for a
 * player, creating and removing groups, group permissions, parent links between groups, and the
 * default flag. Every operation takes an existing Group object except createGroup, which takes
 * only a name. Group objects come back only from getGroups, getUserGroups and getParentGroups, so
 * a caller looks a new group up through one of them.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * Storage operations for player and group permissions. Player here is the API Player
 * type.
 */
public interface PermissionManager {

	public void addUserPerm(Permission perm, Player p);
	
	public void removeUserPerm(Permission perm, Player p);
	
	public void addUserGroup(Player p, Group group);
	
	public void removeUserGroup(Player p, Group group);
	
	public void setUserGroup(Player p, Group group);
	
	public ArrayList<Permission> getUserPerms(Player p);
	
	public ArrayList<Group> getUserGroups(Player p);
	
	public void createGroup(String name);
	
	public void removeGroup(Group group);
	
	public void addGroupPerm(Group group, Permission perm);
	
	public void removeGroupPerm(Group group, Permission perm);
	
	public void addGroupParent(Group group, Group parent);
	
	public void removeGroupParent(Group group, Group parent);
	
	public void setGroupParent(Group group, Group parent);
	
	public ArrayList<Group> getGroups();
	
	public ArrayList<Permission> getGroupPerms(Group group);
	
	public ArrayList<Group> getParentGroups(Group group);
	
	public void setDefault(Group group, boolean isDefault);
	
}
