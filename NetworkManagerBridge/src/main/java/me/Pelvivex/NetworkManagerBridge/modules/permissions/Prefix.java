/*
 * Ties a prefix string and a free-form type string to a group; all three are set in the
 * constructor and are exposed only through getters.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

public class Prefix {
	
	private Group group;
	private String prefix;
	private String type;
	
	public Prefix(Group group, String prefix, String type) {
		this.group = group;
		this.prefix = prefix;
		this.type = type;
	}

	public Group getGroup() {
		return group;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getType() {
		return type;
	}

	
}
