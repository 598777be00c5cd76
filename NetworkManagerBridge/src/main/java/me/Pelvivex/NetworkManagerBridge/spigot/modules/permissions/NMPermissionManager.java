package me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.MySQL;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * The permission manager of the Spigot side. The permission tables are held by the "Permissions"
 * cache module; this class applies them to a player who joins, drops them when the player quits,
 * answers PermissionPlayer lookups and runs the reloads the proxy asks for.
 */
public class NMPermissionManager extends PermissionManagerBase implements Listener {

    private final NetworkManagerBridge networkManagerBridge;
    private final ExecutorService executor;

    public NMPermissionManager(MySQL mySQL, NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.executor = Executors.newCachedThreadPool();
        getNetworkManagerBridge().registerListener(this);
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Never null. The primary group is the first group of the player, else the default group; the
     * prefix is the player's own prefix, else the primary group's. The tables hold no suffix.
     */
    @Override
    public PermissionPlayer getPermissionPlayer(UUID uuid) {
        CachedPermissions cachedPermissions = getCachedPermissions();
        Player player = getNetworkManagerBridge().getPlayer(uuid);
        Group primaryGroup = cachedPermissions.getPrimaryGroup(player != null ? cachedPermissions.getUserGroups(player) : new ArrayList<>());
        String ownPrefix = cachedPermissions.getUserPrefix(uuid);
        List<Prefix> groupPrefixes = primaryGroup != null ? cachedPermissions.getGroupPrefixes(primaryGroup) : new ArrayList<>();
        String prefix = ownPrefix != null ? ownPrefix : (groupPrefixes.isEmpty() ? null : groupPrefixes.get(0).getPrefix());
        return new PermissionPlayer() {
            @Override
            public String getPrefix() {
                return prefix;
            }

            @Override
            public String getSuffix() {
                return null;
            }

            @Override
            public String getOwnPrefix() {
                return ownPrefix;
            }

            @Override
            public String getOwnSuffix() {
                return null;
            }

            @Override
            public Group getPrimaryGroup() {
                return primaryGroup;
            }
        };
    }

    /**
     * The tables are read as a whole, so each reload re-reads all of them and re-applies the
     * permissions of every online player.
     */
    @Override
    public void reloadGroups() {
        getExecutor().submit(() -> getCachedPermissions().reload());
    }

    @Override
    public void reloadPlayers() {
        getExecutor().submit(() -> getCachedPermissions().reload());
    }

    @Override
    public void reloadPlayer(UUID uuid) {
        getExecutor().submit(() -> getCachedPermissions().reload());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onJoin(PlayerJoinEvent event) {
        if (getNetworkManagerBridge().getCacheManager().getCachedValues().getBoolean("module_permissions_spigot")) {
            getCachedPermissions().updatePlayerPermissions(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        getCachedPermissions().removePlayerPermissions(event.getPlayer());
        Player player = getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());
        if (player != null) {
            ((NMCachedPlayer) getNetworkManagerBridge().getCacheManager().getCachedPlayer()).removeTabTag(player);
        }
    }

    public void onDisable() {
        getExecutor().shutdown();
        for (org.bukkit.entity.Player player : getNetworkManagerBridge().getServer().getOnlinePlayers()) {
            getCachedPermissions().removePlayerPermissions(player);
        }
    }

    public CachedPermissions getCachedPermissions() {
        return getNetworkManagerBridge().getCacheManager().getCachedPermissions();
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
