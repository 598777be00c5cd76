/*
 * Pairs a player UUID with one permission string and an optional server name that is set after
 * construction through setServer.
 */
package me.Pelvivex.NetworkManagerBridge.modules.permissions;

import java.util.UUID;

public class PlayerPermission {

    private UUID uuid;
    private String permission;
    private String server;

    public PlayerPermission(UUID uuid, String permission) {
        this.uuid = uuid;
        this.permission = permission;
        // Server starts empty, not null, so getServer returns null only after setServer(null).
        this.server = "";
    }

    public UUID getUuid() {
        return uuid;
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
