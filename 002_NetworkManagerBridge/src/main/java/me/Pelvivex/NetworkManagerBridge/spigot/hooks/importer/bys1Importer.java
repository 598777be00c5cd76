package me.Pelvivex.NetworkManagerBridge.spigot.hooks.importer;

import eu.taigacraft.importer.permissions.PermissionsImporter;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;

import org.bukkit.OfflinePlayer;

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
    public String getRank(OfflinePlayer player) {
        PermissionPlayer permissionPlayer = getPermissionPlayer(player);
        return permissionPlayer.getPrimaryGroup() != null ? permissionPlayer.getPrimaryGroup().getName() : null;
    }

    @Override
    public String getPrefix(OfflinePlayer player) {
        return getPermissionPlayer(player).getPrefix();
    }

    @Override
    public String getSuffix(OfflinePlayer player) {
        return getPermissionPlayer(player).getSuffix();
    }

    @Override
    public boolean hasPermission(OfflinePlayer player, String permission) {
        return player.isOnline() && player.getPlayer().hasPermission(permission);
    }

    private PermissionPlayer getPermissionPlayer(OfflinePlayer player) {
        return getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(player.getUniqueId());
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
