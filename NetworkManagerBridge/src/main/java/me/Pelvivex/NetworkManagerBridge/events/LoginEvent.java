/*
 * Listens for Bukkit login and join events and reads feature flags from the cache manager's
 * "Values" module each time an event fires. On login, when the permissions flag is on, it
 * refreshes that player's cached permissions. On join, when the tab-list flag is on, it replaces
 * the player's tab-list name with a formatted, placeholder-filled message.
 */
package me.Pelvivex.NetworkManagerBridge.events;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.placeholders.NetworkManagerPlaceholders;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public class LoginEvent implements Listener {

    /**
     * Handle PlayerLoginEvent
     */
    @EventHandler
    public void onLogin(PlayerLoginEvent event) {

        final CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");

        // The flag is compared as text, ignoring case, so only a value that reads "1" turns the
        // module on; "true" or "yes" leave it off.
        if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {

            if (event.getPlayer() != null) {

                final Player p = event.getPlayer();
                final CachedPermissions cachedPermissions = NetworkManagerBridge.getInstance().getCacheManager().getCachedPermissions();

                cachedPermissions.updatePlayerPermissions(p);

            }
        }

    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {

        final CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");

        if (cachedValues.getObject("module_customtablist").toString().equalsIgnoreCase("1")) {

            // The format string comes from the cached message "lang_customtablist_format", and
            // placeholders are filled for the joining player before it is set as the list name.
            event.getPlayer().setPlayerListName(NetworkManagerPlaceholders.Placeholder(event.getPlayer(), cachedValues.getMessage("lang_customtablist_format")));

        }
    }
}
