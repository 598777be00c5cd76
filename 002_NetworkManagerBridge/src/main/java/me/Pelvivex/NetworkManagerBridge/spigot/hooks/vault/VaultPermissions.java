package me.Pelvivex.NetworkManagerBridge.hooks;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.GroupPermission;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.PlayerPermission;
import me.Pelvivex.NetworkManagerBridge.util.Player;

import net.milkbowl.vault.permission.Permission;

/**
 * Vault permission provider. The world argument is never used, and players are resolved only
 * through the "Player" cache module, so only players in that cache are found.
 */
public class VaultPermission extends Permission {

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
    public VaultPermission(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.cachedPlayer = (CachedPlayer) getNetworkManagerBridge().getCacheManager().getModule("Player");
        this.permissionManager = getNetworkManagerBridge().getPermissionManager();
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
                PlayerPermission playerPermission = new PlayerPermission(player1.getUuid(), permission);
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
                PlayerPermission playerPermission = new PlayerPermission(player1.getUuid(), permission);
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
                // Group permissions are keyed by the group's id, not its name.
                getPermissionManager().addGroupPerm(group, new GroupPermission(group.getId(), permission));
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
                // The permission to remove is built the same way as in groupAdd: the group's id
                // plus the node.
                getPermissionManager().removeGroupPerm(group, new GroupPermission(group.getId(), permission));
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
        return getNetworkManagerBridge().getPermissionManager().isInGroup(player1, getNetworkManagerBridge().getPermissionManager().getGroup(groupName));
    }

    @Override
    public boolean playerAddGroup(String world, String player, String groupName) {
        Boolean result = false;
        // The false result only reflects an uncached player or a thrown exception; the group
        // lookup result is passed on as is.
        Player player1 = getCachedPlayer().getPlayer(player);
        if (player1 != null) {
            try {
                getNetworkManagerBridge().getPermissionManager().addUserGroup(player1, getNetworkManagerBridge().getPermissionManager().getGroup(groupName));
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
            // The primary group is picked from all of the player's groups first, and only then
            // checked against this server.
            Group group = getPermissionManager().getPrimaryGroup(getPermissionManager().getUserGroups(player1));
            if (group == null) {
                return null;
            }
            // Groups without a server, or for "all", apply everywhere
            if (group.getServer().equals("") || group.getServer().isEmpty() || group.getServer().equalsIgnoreCase("all")) {
                return group.getName();
            } else if (group.getServer().equals(getNetworkManagerBridge().getServerName())) {
                return group.getName();
            }
        }
        return null;
    }

    @Override
    public String[] getGroups() {
        // Every group is listed, whatever server it is tied to.
        List<String> groupNames = new ArrayList<>();
        for (Group group : getNetworkManagerBridge().getPermissionManager().getGroups()) {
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
