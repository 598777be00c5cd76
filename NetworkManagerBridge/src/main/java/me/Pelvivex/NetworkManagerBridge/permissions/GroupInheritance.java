/*
 * Records one GROUP row of the inheritance table as child and parent groups; either side is null
 * when reload() finds no group with that name.
 */
package me.Pelvivex.NetworkManagerBridge.permissions;

public class GroupInheritance {

    private Group child;
    private Group parent;

    public GroupInheritance(Group child, Group parent) {
        this.child = child;
        this.parent = parent;
    }

    public Group getChild() {
        return this.child;
    }

    public Group getParent() {
        return this.parent;
    }
}
