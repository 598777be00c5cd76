/*
 * Serves Vault's chat interface from NetworkManagerBridge data and ignores the world argument
 * throughout. Player prefixes and suffixes are read from the permission manager's player record.
 * That record is found by resolving the name to a bridge player and then looking up its UUID.
 * Player and group prefix writes go to the cached permissions module instead. A group prefix read
 * takes the first prefix the cache lists for that group, and the info-node getters return fixed
 * values whatever default is passed.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks.vault;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

public class VaultChat extends Chat {

    private NetworkManagerBridge networkManagerBridge;

    public VaultChat(Permission perms, NetworkManagerBridge networkManagerBridge) {
        // The Vault permission provider is handed to Vault's Chat base class, which keeps it for
        // its own use.
        super(perms);
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public String getName() {
        // This is the provider name Vault reports, the same string the permission hook returns.
        return "NetworkManagerBridge";
    }

    @Override
    public boolean isEnabled() {
        // The provider reports itself as usable without checking any cache state.
        return true;
    }

    @Override
    public String getPlayerPrefix(String world, String player) {
        Player nmPlayer = getNetworkManagerBridge().getPlayer(player);
        // An unknown player name yields null rather than an empty prefix.
        if (nmPlayer == null) {
            return null;
        }
        // The prefix is read from the permission manager's record, not from the cached permissions
        // module that setPlayerPrefix writes to.
        return getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(nmPlayer.getUuid()).getPrefix();
    }

    @Override
    public void setPlayerPrefix(String world, String player, String prefix) {
        Player nmPlayer = getNetworkManagerBridge().getPlayer(player);
        if (nmPlayer == null) {
            // Unknown players are ignored silently, because Vault's setter has no return value to
            // report failure.
            return;
        }
        getNetworkManagerBridge().getCacheManager().getCachedPermissions().setUserPrefix(nmPlayer, prefix);
    }

    @Override
    public String getPlayerSuffix(String world, String player) {
        Player nmPlayer = getNetworkManagerBridge().getPlayer(player);
        if (nmPlayer == null) {
            return null;
        }
        // The suffix is read the same way as the prefix: name first, then UUID.
        return getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(nmPlayer.getUuid()).getSuffix();
    }

    @Override
    public void setPlayerSuffix(String world, String player, String suffix) {
        // The permission tables hold no suffix, so there is nothing to store.
    }

    @Override
    public String getGroupPrefix(String world, String groupName) {
        Group group = getNetworkManagerBridge().getCacheManager().getCachedPermissions().getGroup(groupName);
        // An unknown group name gives null before any prefix lookup.
        if (group == null) {
            return null;
        }
        ArrayList<Prefix> prefixes = getNetworkManagerBridge().getCacheManager().getCachedPermissions().getGroupPrefixes(group);
        // Only the first listed prefix is used. With prefixes [admin, staff] the result is admin,
        // and an empty list gives null.
        return prefixes.isEmpty() ? null : prefixes.get(0).getPrefix();
    }

    @Override
    public void setGroupPrefix(String world, String groupName, String prefix) {
        Group group = getNetworkManagerBridge().getCacheManager().getCachedPermissions().getGroup(groupName);
        if (group == null) {
            // An unknown group name is a silent no-op.
            return;
        }
        getNetworkManagerBridge().getCacheManager().getCachedPermissions().setGroupPrefix(group, prefix);
    }

    @Override
    public String getGroupSuffix(String world, String groupName) {
        // The permission tables hold no suffix.
        return null;
    }

    @Override
    public void setGroupSuffix(String world, String groupName, String suffix) {
        // The permission tables hold no suffix, so there is nothing to store.
    }

    @Override
    public int getPlayerInfoInteger(String world, String player, String node, int defaultValue) {
        // Returns 0 regardless of defaultValue, player or node; the other numeric getters below
        // behave the same way.
        return 0;
    }

    /**
     * Info-node values are not kept anywhere; this setter and every other info setter below
     * discard their value.
     */
    @Override
    public void setPlayerInfoInteger(String world, String player, String node, int value) {

    }

    @Override
    public int getGroupInfoInteger(String world, String group, String node, int defaultValue) {
        return 0;
    }

    @Override
    public void setGroupInfoInteger(String world, String group, String node, int value) {

    }

    @Override
    public double getPlayerInfoDouble(String world, String player, String node, double defaultValue) {
        return 0;
    }

    @Override
    public void setPlayerInfoDouble(String world, String player, String node, double value) {

    }

    @Override
    public double getGroupInfoDouble(String world, String group, String node, double defaultValue) {
        return 0;
    }

    @Override
    public void setGroupInfoDouble(String world, String group, String node, double value) {

    }

    @Override
    public boolean getPlayerInfoBoolean(String world, String player, String node, boolean defaultValue) {
        // Returns false whatever defaultValue is passed, and so does the group variant.
        return false;
    }

    @Override
    public void setPlayerInfoBoolean(String world, String player, String node, boolean value) {

    }

    @Override
    public boolean getGroupInfoBoolean(String world, String group, String node, boolean defaultValue) {
        return false;
    }

    @Override
    public void setGroupInfoBoolean(String world, String group, String node, boolean value) {

    }

    @Override
    public String getPlayerInfoString(String world, String player, String node, String defaultValue) {
        // Returns null here and in the group variant, so callers never receive their defaultValue
        // from the string getters.
        return null;
    }

    @Override
    public void setPlayerInfoString(String world, String player, String node, String value) {

    }

    @Override
    public String getGroupInfoString(String world, String group, String node, String defaultValue) {
        return null;
    }

    @Override
    public void setGroupInfoString(String world, String group, String node, String value) {

    }

    //
    //  INTERNAL METHODS
    //
    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
