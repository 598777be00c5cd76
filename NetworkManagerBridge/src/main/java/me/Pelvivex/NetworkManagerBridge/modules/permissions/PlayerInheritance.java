package me.Pelvivex.NetworkManagerBridge.modules.permissions;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * Links a player to a group it inherits from.
 */
public class PlayerInheritance {

	private Player child;
	private Group parent;
	
	public PlayerInheritance(Player child, Group parent) {
		this.child = child;
		this.parent = parent;
	}
	
	public Player getChild() {
		return child;
	}

	public Group getParent() {
		return parent;
	}
	
}
