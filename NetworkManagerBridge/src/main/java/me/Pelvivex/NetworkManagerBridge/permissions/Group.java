/*
 * Holds one permission group as PermissionManager.reload() builds it: its name, the GROUP-type
 * permission rows whose name matches it, the isdefault column value, and the direct parent groups
 * linked to it afterwards.
 */
package me.Pelvivex.NetworkManagerBridge.permissions;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Permission;

/**
 * A named permission group. Its inheritances list starts empty; PermissionManager.reload() adds
 * the parent of each GROUP inheritance row.
 */
public class Group {

    private String name;
    private ArrayList<Group> inheritances;
    private ArrayList<Permission> permissions;
    private boolean defaultGroup;

    /**
     * The permissions list is kept as passed rather than copied, so the caller's list and the
     * group's list are the same object.
     */
    public Group(String name, ArrayList<Permission> permissions, boolean defaultGroup) {
        this.name = name;
        this.inheritances = new ArrayList<>();
        this.permissions = permissions;
        this.defaultGroup = defaultGroup;
    }

    public String getName() {
        return this.name;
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

    /**
     * Returns the live list, and reload() appends parents to it directly, so the list holds only
     * direct parents.
     */
    public ArrayList<Group> getInheritances() {
        return this.inheritances;
    }

    public ArrayList<Permission> getPermissions() {
        return this.permissions;
    }

    public void addPermission(Permission permission) {

    }
}
