package me.Pelvivex.NetworkManagerBridgeAPI;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * The network's groups and players with their permissions.
 */
public interface PermissionManager {

    ExecutorService getExecutor();

    PermissionPlayer getPermissionPlayer(UUID uuid);

    void reloadGroups();

    void reloadPlayers();

    void reloadPlayer(UUID uuid);

}
