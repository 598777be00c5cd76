/*
 * Implements Vault's permission interface over NetworkManagerBridge's caches. Names are resolved
 * to bridge players through the cached player module. Every permission and group check or change
 * then goes to the cached permissions module. Both module references are captured at construction,
 * so the hook keeps using those instances for its whole life. A change returns true only when the
 * player or group resolves and the cache call completes without throwing; any exception is
 * swallowed and reported as false.
 */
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
 * The Vault class is written out in full because the imported Permission is the bridge's own type,
 * which is used below to wrap node strings.
 */
public class VaultPermissions extends net.milkbowl.vault.permission.Permission {

    //
    //  INTERNAL VARIABLES
    //
    private NetworkManagerBridge networkManagerBridge;
    private CachedPlayer cachedPlayer;
    private CachedPermissions cachedPermissions;

    /**
     * The two cache modules are fetched once here; later calls reuse these references instead of
     * looking them up again.
     */
    public VaultPermissions(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        // The cache manager must already hold both modules when this constructor runs.
        this.cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        this.cachedPermissions = getNetworkManagerBridge().getCacheManager().getCachedPermissions();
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
        // Declares to Vault that this provider is compatible with Bukkit's superperms.
        return true;
    }

    @Override
    public boolean playerHas(String world, String player, String permission) {
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        // Unknown players hold no permissions; the null check short-circuits before the cache is
        // queried.
        return nmPlayer != null && getCachedPermissions().playerHasPermission(nmPlayer, permission);
    }

    @Override
    public boolean playerAdd(String world, String player, String permission) {
        // The result stays false if the name does not resolve or the cache call throws, and the
        // Boolean is unboxed on return.
        Boolean result = false;
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer != null) {
            try {
                // The raw node string is wrapped in the bridge's Permission type before it is
                // added to the player's own permissions.
                getCachedPermissions().addUserPerm(new Permission(permission), nmPlayer);
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerRemove(String world, String player, String permission) {
        Boolean result = false;
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer != null) {
            try {
                // Removal mirrors playerAdd, including the swallowed exception and the false
                // result.
                getCachedPermissions().removeUserPerm(new Permission(permission), nmPlayer);
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean groupHas(String world, String groupName, String permission) {
        // Returns false for every group and permission, so Vault callers see no group as holding
        // any node.
        return false;
    }

    @Override
    public boolean groupAdd(String world, String groupName, String permission) {
        Boolean result = false;
        // An unknown group name leaves the result false without touching the cache.
        Group group = getCachedPermissions().getGroup(groupName);
        if (group != null) {
            try {
                // Group permissions are keyed by the group's name.
                getCachedPermissions().addGroupPerm(group, new Permission(permission));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean groupRemove(String world, String groupName, String permission) {
        Boolean result = false;
        Group group = getCachedPermissions().getGroup(groupName);
        if (group != null) {
            try {
                // The permission to remove is built the same way as in groupAdd.
                getCachedPermissions().removeGroupPerm(group, new Permission(permission));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerInGroup(String world, String player, String groupName) {
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer == null) {
            return false;
        }
        // The group is resolved by name inside the call, and isInGroup decides the answer for
        // whatever getGroup returns.
        return getCachedPermissions().isInGroup(nmPlayer, getCachedPermissions().getGroup(groupName));
    }

    @Override
    public boolean playerAddGroup(String world, String player, String groupName) {
        Boolean result = false;
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer != null) {
            try {
                // Only the player is null-checked here; the group from getGroup goes straight to
                // addUserGroup. Any exception there makes the method return false.
                getCachedPermissions().addUserGroup(nmPlayer, getCachedPermissions().getGroup(groupName));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public boolean playerRemoveGroup(String world, String player, String groupName) {
        Boolean result = false;
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer != null) {
            try {
                // This follows the same pattern as playerAddGroup, with the same false result on
                // any exception.
                getCachedPermissions().removeUserGroup(nmPlayer, getCachedPermissions().getGroup(groupName));
                result = true;
            } catch (Exception ignored) {

            }
        }
        return result;
    }

    @Override
    public String[] getPlayerGroups(String world, String player) {
        List<String> groupNames = new ArrayList<>();
        for (Group group : getCachedPermissions().getUserGroups(getCachedPlayer().getPlayer(player))) {
            groupNames.add(group.getName());
        }
        // Names come in the order getUserGroups returns them, and a player with no groups gives a
        // zero-length array.
        return groupNames.toArray(new String[groupNames.size()]);
    }

    @Override
    public String getPrimaryGroup(String world, String player) {
        Player nmPlayer = getCachedPlayer().getPlayer(player);
        if (nmPlayer != null) {
            // Groups have no server in the permission tables, so every group applies on this one.
            Group group = getCachedPermissions().getPrimaryGroup(getCachedPermissions().getUserGroups(nmPlayer));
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
        // Lists every cached group by name, with no per-player filter.
        for (Group group : getCachedPermissions().getGroups()) {
            groupNames.add(group.getName());
        }
        return groupNames.toArray(new String[groupNames.size()]);
    }

    @Override
    public boolean hasGroupSupport() {
        // Tells Vault callers that the group methods above are implemented.
        return true;
    }

    //
    //  HELPERS (INTERNAL METHODS)
    //
    private CachedPermissions getCachedPermissions() {
        return cachedPermissions;
    }

    private CachedPlayer getCachedPlayer() {
        return cachedPlayer;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
