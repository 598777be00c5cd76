package me.Pelvivex.NetworkManagerBridge.modules.permissions;

/**
 * One row of nm_permissions_permissions: the permission node, the name it belongs to (a group
 * name, or a player's UUID) and its type (GROUP or USER).
 */
public class Permission {

	private String name;
	private String type;
	private String permission;

	public Permission(String permission) {
		this.permission = permission;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPermission() {
		return permission;
	}

}
