/*
 * Pairs a group id with one permission string and an optional server name that is set after
 * construction through setServer.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

public class GroupPermission {

    private Integer groupid;
    private String permission;
    private String server;

    public GroupPermission(Integer groupid, String permission) {
        this.groupid = groupid;
        this.permission = permission;
        // Server starts empty, not null, so getServer returns null only after setServer(null).
        this.server = "";
    }

    public Integer getGroupid() {
        return groupid;
    }

    public String getPermission() {
        return permission;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }
}
