/*
 * Records one USER row of the inheritance table: a player's UUID and the parent group, which is
 * null when no group matches the stored name.
 */
package me.Pelvivex.NetworkManagerBridge.permissions;

import java.util.UUID;

public class PlayerInheritance {

    private UUID child;
    private Group parent;

    public PlayerInheritance(UUID child, Group parent) {
        this.child = child;
        this.parent = parent;
    }

    public UUID getChild() {
        return this.child;
    }

    public Group getParent() {
        return this.parent;
    }
}
