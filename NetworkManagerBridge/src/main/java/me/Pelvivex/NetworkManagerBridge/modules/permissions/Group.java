/*
 * Holds a named permission group with its permission list, the groups it inherits from, and a
 * default flag. The constructor starts with no inheritances. The getters hand out the stored lists
 * themselves, so a caller's edits change the group.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

import java.util.ArrayList;

public class Group {
	
	private boolean defaultGroup;
	private String name;
	private ArrayList<Group> inheritances;
	private ArrayList<Permission> permissions;
	
	public Group(String name, ArrayList<Permission> permissions, boolean defaultGroup) {
		this.name = name;
		this.inheritances = new ArrayList<Group>();
		// The list passed in is kept as the same reference, not a copy, so the caller and this
		// group share it.
		this.permissions = permissions;
		this.defaultGroup = defaultGroup;
		}
	
	public String getName() {
		return name;
	}

	public void addPermission(Permission permission) {
		
	}
	
	public void setInheritances(ArrayList<Group> inheritances) {
		this.inheritances = inheritances;
	}
	
	public boolean isDefaultGroup() {
		return defaultGroup;
	}

	public void setDefaultGroup(boolean defaultGroup) {
		this.defaultGroup = defaultGroup;
	}

	public ArrayList<Group> getInheritances(){

		return inheritances;
	}
	
	public ArrayList<Permission> getPermissions() {
		return permissions;
	}

}
