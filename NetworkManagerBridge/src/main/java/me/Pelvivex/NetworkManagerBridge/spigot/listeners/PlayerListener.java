/*
 * Handles each stage of a player's connection for the bridge. Async pre-login, the first stage
 * Bukkit fires, kicks players until the cache manager has started, and otherwise loads or reloads
 * that player's cached data. Login can limit connections to a list of allowed proxy IPs. Join and
 * quit replace the server's messages with configured templates filled in from the player's data.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.listeners;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {
    private final NetworkManagerBridge networkManagerBridge;

    public PlayerListener(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncPreLogin(AsyncPlayerPreLoginEvent event) {
        // This is fetched before the started check but is only used once the cache is running.
        NMCachedPlayer nmCachedPlayer = (NMCachedPlayer) getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        if (!getNetworkManagerBridge().getCacheManager().isStarted()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, "Server is starting...");
        } else {
            // Loading is skipped when an earlier handler has already refused the connection.
            if (event.getLoginResult().equals(AsyncPlayerPreLoginEvent.Result.ALLOWED)) {
                // A player already in the cache map is reloaded; any other player is loaded with
                // the flag set to true.
                if (nmCachedPlayer.getPlayers().containsKey(event.getUniqueId())) {
                    nmCachedPlayer.reloadPlayer(event.getUniqueId());
                } else {
                    nmCachedPlayer.loadPlayer(event.getUniqueId(), true);
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onLogin(PlayerLoginEvent event) {
        NMCachedValues cachedValues = (NMCachedValues) getNetworkManagerBridge().getCacheManager().getCachedValues();
        // This may be null, in which case the kick message falls back to the default language.
        Player player = getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());

        if (cachedValues.getBoolean("module_proxy_only")) {
            getNetworkManagerBridge().debug("&c| &7" + event.getRealAddress().toString().replace("/", ""));
            if (!cachedValues.getAllowedIPs().contains(event.getRealAddress().toString().replace("/", ""))) {
                // %newline% in the language message becomes a real line break on the kick screen.
                event.setKickMessage((player == null ? getNetworkManagerBridge().getMessage("lang_proxy_only_kick") : getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_proxy_only_kick")).replace("%newline%", "\n"));
                // KICK_WHITELIST refuses the login, and the console line below prints the rejected
                // address so an admin can add it to the allowed list.
                event.setResult(PlayerLoginEvent.Result.KICK_WHITELIST);
                getNetworkManagerBridge().getLogger().info(getNetworkManagerBridge().format("&c| &7If this is a mistake please add the IP:&c " + event.getRealAddress().toString().replace("/", "") + " &7to the allowed IP's!"));
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onJoin(PlayerJoinEvent event) {
        Player player = getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());
        Date date = new Date();
        // The update notice goes only to the joining player, apart from the join message that
        // everyone sees.
        if(getNetworkManagerBridge().getUpdateChecker().isUpdateAvailable()){
            getNetworkManagerBridge().msg(event.getPlayer(), "&c|  &7A new version of NetworkManagerBridge has been released!");
            getNetworkManagerBridge().msg(event.getPlayer(), "&c|  &7Current version: &6"+getNetworkManagerBridge().getUpdateChecker().getCurrentversion()+" &7Latest version: &6"+getNetworkManagerBridge().getUpdateChecker().getLatestVersion());
        }
        // hasPlayedBefore picks the returning-player template, and a first visit uses the
        // first-join template. A template equal to "disabled", in any letter case, keeps the
        // server's default join message.
        if (event.getPlayer().hasPlayedBefore()) {
            if (!getNetworkManagerBridge().getConfigManager().getJoinMessage().equalsIgnoreCase("disabled")) {
                // %tag% becomes empty when the player has none. %date% is the current time,
                // formatted with the player's lang_date_format pattern.
                event.setJoinMessage(getNetworkManagerBridge().format(getNetworkManagerBridge().getConfigManager().getJoinMessage().replace("%newline%", "\n").replace("%username%", player.getUserName()).replace("%nickname%", player.getNickNameOrUserName()).replace("%tag%", player.getTag() == null ? "" : player.getTag()).replace("%version%", player.getParsedVersion(player.getVersion())).replace("%world%", event.getPlayer().getWorld().getName()).replace("%date%", new SimpleDateFormat(getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_date_format")).format(date))));
            }
        } else {
            if (!getNetworkManagerBridge().getConfigManager().getFirstJoinMessage().equalsIgnoreCase("disabled")) {
                event.setJoinMessage(getNetworkManagerBridge().format(getNetworkManagerBridge().getConfigManager().getFirstJoinMessage().replace("%newline%", "\n").replace("%username%", player.getUserName()).replace("%nickname%", player.getNickNameOrUserName()).replace("%tag%", player.getTag() == null ? "" : player.getTag()).replace("%version%", player.getParsedVersion(player.getVersion())).replace("%world%", event.getPlayer().getWorld().getName()).replace("%date%", new SimpleDateFormat(getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_date_format")).format(date))));
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onDisconnect(PlayerQuitEvent event) {
        Player player = getNetworkManagerBridge().getPlayer(event.getPlayer().getUniqueId());
        // The date format is built from the player's language even when the leave message is
        // disabled.
        SimpleDateFormat dateFormat = new SimpleDateFormat(getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_date_format"));
        Date date = new Date();
        // This uses the same placeholders as the join messages, and "disabled" keeps the default
        // quit message.
        if (!getNetworkManagerBridge().getConfigManager().getLeaveMessage().equalsIgnoreCase("disabled")) {
            event.setQuitMessage(getNetworkManagerBridge().format(getNetworkManagerBridge().getConfigManager().getLeaveMessage().replace("%newline%", "\n").replace("%username%", player.getUserName()).replace("%nickname%", player.getNickNameOrUserName()).replace("%tag%", player.getTag() == null ? "" : player.getTag()).replace("%version%", player.getParsedVersion(player.getVersion())).replace("%world%", event.getPlayer().getWorld().getName()).replace("%date%", dateFormat.format(date))));
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
