package me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions;

import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;

/**
 * Common part of the permission managers: the short prefix put in front of every reply of the
 * permission command (see NetworkManagerBridge.msgPermissionsCMD).
 */
public abstract class PermissionManagerBase implements PermissionManager {

    public static final String pluginPrefixShort = "§cNMPerms §8» §7";

}
