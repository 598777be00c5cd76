package me.Pelvivex.NetworkManagerBridge.spigot.hooks.importer;

import java.util.UUID;

import eu.taigacraft.importer.permissions.PermissionsImporter;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;

import org.bukkit.entity.Player;

/**
 * Registers the bridge's permissions with the Importer plug-in as a permissions source: the
 * rank is the player's primary group, prefix and suffix come from the permission player.
 */
public class bys1Importer implements PermissionsImporter {

    private final NetworkManagerBridge networkManagerBridge;

    public bys1Importer(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        PermissionsImporter.register(networkManagerBridge, this);
    }

    @Override
    public String getRank(UUID player) {
        PermissionPlayer permissionPlayer = getPermissionPlayer(player);
        return permissionPlayer.getPrimaryGroup() != null ? permissionPlayer.getPrimaryGroup().getName() : null;
    }

    @Override
    public String getPrefix(UUID player) {
        return getPermissionPlayer(player).getPrefix();
    }

    @Override
    public String getSuffix(UUID player) {
        return getPermissionPlayer(player).getSuffix();
    }

    @Override
    public boolean hasPermission(UUID player, String permission) {
        // Permissions are asked of the server, so only an online player holds any.
        Player bukkitPlayer = getNetworkManagerBridge().getServer().getPlayer(player);
        return bukkitPlayer != null && bukkitPlayer.hasPermission(permission);
    }

    private PermissionPlayer getPermissionPlayer(UUID player) {
        return getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(player);
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
