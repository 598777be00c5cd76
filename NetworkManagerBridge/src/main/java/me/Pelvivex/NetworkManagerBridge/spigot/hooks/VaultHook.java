/*
 * Registers this plugin's Vault permission and chat providers with the server's services manager
 * when the config enables the Vault hook and the module is enabled. Unlike the other hooks, it
 * does its work directly inside load() rather than through the scheduler, and it only logs the
 * hook after registration succeeds.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.vault.VaultChat;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.vault.VaultPermissions;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

public class VaultHook extends PluginHookModule {

    private final NetworkManagerBridge networkManagerBridge;

    VaultHook(NetworkManagerBridge networkManagerBridge) {
        super("Vault");
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void load() {
        // Both the config switch and isEnabled() must hold; the console message only appears when
        // hook() returns true.
        if (getNetworkManagerBridge().getConfigManager().useVaultHook())  {
            if (isEnabled()) {
                if (this.hook()) {
                    getNetworkManagerBridge().msg("console", "§c| §7NetworkManagerBridge hooked into §c" + getName());
                }
            }
        }
    }

    /**
     * Any exception thrown while building or registering the providers turns into a false result;
     * a failure after the Permission registration leaves that registration in place.
     */
    public Boolean hook() {
        Boolean success = true;

        try {
            Plugin vault = getNetworkManagerBridge().getServer().getPluginManager().getPlugin("Vault");

            VaultPermissions vaultPermissions = new VaultPermissions(getNetworkManagerBridge());
            // VaultChat gets the same VaultPermissions instance that is registered below, tying
            // chat to this permission provider.
            VaultChat vaultChat = new VaultChat(vaultPermissions, getNetworkManagerBridge());

            // Both providers are registered under the Vault plugin at High priority, so consumers
            // that ask the services manager for the highest-priority provider get these ones ahead
            // of lower-priority providers.
            getNetworkManagerBridge().getServer().getServicesManager().register(Permission.class, vaultPermissions, vault, ServicePriority.High);
            getNetworkManagerBridge().getServer().getServicesManager().register(Chat.class, vaultChat, vault, ServicePriority.High);

        } catch (Exception ex) {
            success = false;
        }

        return success;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
