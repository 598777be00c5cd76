package me.Pelvivex.NetworkManagerBridge.spigot.hooks.vault;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Permission;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * Vault permission provider. The world argument is never used, and players are resolved only
 * through the "Player" cache module, so only players in that cache are found.
 */
public class VaultPermissions extends net.milkbowl.vault.permission.Permission {

    //
    //  INTERNAL VARIABLES
    //
    private NetworkManagerBridge networkManagerBridge;
    private CachedPlayer cachedPlayer;
    private CachedPermissions permissionManager;

    /**
     * The cache module and permission manager are fetched once here; later calls reuse these
     * references instead of looking them up again.
     */
    public VaultPermissions(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        this.permissionManager = getNetworkManagerBridge().getCacheManager().getCachedPermissions();
    }

    @Override
    public String getName() {
        return "NetworkManagerBridge";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean hasSuperPermsCompat() {
        // Returning true tells Vault that these permissions are also visible through Bukkit's own
        // permission checks.
        return true;
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        Player player1 = getCachedPlayer().getPlayer(player);
        // A player missing from the cache never has any permission.
        return player1 != null && getPermissionManager().playerHasPermission(player1, permission);
    }

    @Override
    public boolean playerAdd(String world, String player, String permission) {
        // The result is true only when the storage call returns normally; any exception it throws
        // is swallowed and reported as false.
        Boolean result = false;
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            try {
                // The node is stored against the player's UUID, not the name Vault passed in.
                Permission playerPermission = new Permission(permission);
                getPermissionManager().addUserPerm(playerPermission, player1);
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerRemove(String world, String player, String permission) {
        Boolean result = false;
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            try {
                Permission playerPermission = new Permission(permission);
                getPermissionManager().removeUserPerm(playerPermission, player1);
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean groupHas(String world, String groupName, String permission) {
        return false;
    }

    @Override
    public boolean groupAdd(String world, String groupName, String permission) {
        Boolean result = false;
        // An unknown group name returns false without touching storage.
        Group group = getPermissionManager().getGroup(groupName);
        if (group != null) {
            try {
                // Group permissions are keyed by the group's name.
                getPermissionManager().addGroupPerm(group, new Permission(permission));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean groupRemove(String world, String groupName, String permission) {
        Boolean result = false;
        Group group = getPermissionManager().getGroup(groupName);
        if (group != null) {
            try {
                // The permission to remove is built the same way as in groupAdd.
                getPermissionManager().removeGroupPerm(group, new Permission(permission));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerInGroup(String world, String player, String groupName) {
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 == null) {
            return false;
        }
        return getPermissionManager().isInGroup(player1, getPermissionManager().getGroup(groupName));
    }

    @Override
    public boolean playerAddGroup(String world, String player, String groupName) {
        Boolean result = false;
        // The false result only reflects an uncached player or a thrown exception; the group
        // lookup result is passed on as is.
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            try {
                getPermissionManager().addUserGroup(player1, getPermissionManager().getGroup(groupName));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerRemoveGroup(String world, String player, String groupName) {
        Boolean result = false;
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            try {
                getPermissionManager().removeUserGroup(player1, getPermissionManager().getGroup(groupName));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public String[] getPlayerGroups(String world, String player) {
        List<String> groupNames = new ArrayList<>();
        for (Group group : getPermissionManager().getUserGroups(getCachedPlayer().getPlayer(player))) {
            groupNames.add(group.getName());
        }
        return groupNames.toArray(new String[groupNames.size()]);
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            // Groups have no server in the permission tables, so every group applies on this one.
            Group group = getPermissionManager().getPrimaryGroup(getPermissionManager().getUserGroups(player1));
            if (group == null) {
                return null;
            }
            return group.getName();
        }
        return null;
    }

    @Override
    public String[] getGroups() {
        List<String> groupNames = new ArrayList<>();
        for (Group group : getPermissionManager().getGroups()) {
            groupNames.add(group.getName());
        }
        return groupNames.toArray(new String[groupNames.size()]);
    }

    @Override
    public boolean hasGroupSupport() {
        return true;
    }

    //
    //  HELPERS (INTERNAL METHODS)
    //
    private CachedPermissions getPermissionManager() {
        return permissionManager;
    }

    private CachedPlayer getCachedPlayer() {
        return cachedPlayer;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
