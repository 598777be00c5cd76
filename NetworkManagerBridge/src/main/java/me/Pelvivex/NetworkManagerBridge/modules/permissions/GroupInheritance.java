/*
 * Pairs a child group with the parent group it inherits from; both are fixed at construction and
 * can only be read.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

public class GroupInheritance {

	private Group child;
	private Group parent;
	
	public GroupInheritance(Group child, Group parent) {
		this.child = child;
		this.parent = parent;
	}
	
	public Group getChild() {
		return child;
	}

	public Group getParent() {
		return parent;
	}
	
}
