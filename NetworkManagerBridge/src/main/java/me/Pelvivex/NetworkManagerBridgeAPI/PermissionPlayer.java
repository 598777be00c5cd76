/*
 * Declares a player's permission view: a prefix and suffix, separate own prefix and suffix
 * getters, and the primary Group.
 */
package me.Pelvivex.NetworkManagerBridgeAPI;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;

/**
 * A player's permission data.
 */
public interface PermissionPlayer {

    String getPrefix();

    String getSuffix();

    String getOwnPrefix();

    String getOwnSuffix();

    Group getPrimaryGroup();

}
