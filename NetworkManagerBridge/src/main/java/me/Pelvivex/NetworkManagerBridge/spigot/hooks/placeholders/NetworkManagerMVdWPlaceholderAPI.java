/*
 * Resolves NetworkManager placeholders for the MVdW PlaceholderAPI. The constructor registers a
 * fixed list of names, each with this same replacer. Each replace event looks up the requesting
 * player in the player cache and returns an error string if the player is absent. It then switches
 * on the placeholder name and returns player fields, totals across the whole punishment and ticket
 * caches, or permission data when the permissions module flag is on. Anything unmatched returns
 * "Invalid placeholder."
 */
package me.Pelvivex.NetworkManagerBridge.spigot.hooks.placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

public class NetworkManagerMVdWPlaceholderAPI implements PlaceholderReplacer {
    private final NetworkManagerBridge networkManagerBridge;
    /**
     * A helper built from the same bridge. It supplies the session count and the ticket account
     * lookup.
     */
    private final NetworkManagerPlaceholders networkManagerPlaceholders;

    public NetworkManagerMVdWPlaceholderAPI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.networkManagerPlaceholders = new NetworkManagerPlaceholders(getNetworkManagerBridge());
        // Each name here must match a switch case exactly. A name registered without a case
        // resolves to "Invalid placeholder."
        List<String> placeholders = Arrays.asList("networkmanager_players", "networkmanager_username", "networkmanager_nickname", "networkmanager_tag", "networkmanager_country", "networkmanager_playtime", "networkmanager_liveplaytime", "networkmanager_version", "networkmanager_firstlogin", "networkmanager_lastlogin", "networkmanager_lastlogout", "networkmanager_total_sessions", "networkmanager_total_punishments", "networkmanager_total_bans", "networkmanager_total_mutes", "networkmanager_total_kicks", "networkmanager_total_warns", "networkmanager_total_reports", "networkmanager_total_tickets", "networkmanager_closed_tickets", "networkmanager_open_tickets", "networkmanager_has_ticketaccount", "networkmanager_prefix", "networkmanager_suffix", "networkmanager_ownprefix", "networkmanager_ownsuffix", "networkmanager_primarygroup");
        for (String placeholder : placeholders) {
            PlaceholderAPI.registerPlaceholder(getNetworkManagerBridge(), placeholder, this);
        }
    }

    @Override
    public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
        // Every cache is fetched on each call, before the player check, whichever placeholder was
        // asked for.
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
        PermissionManager permissionManager = getNetworkManagerBridge().getPermissionManager();
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        // The cast assumes the player cache holds NMPlayer objects. Any other type would throw
        // ClassCastException.
        NMPlayer player = (NMPlayer) cachedPlayer.getPlayer(event.getPlayer().getUniqueId());
        // Global totals such as networkmanager_players also return this error when the requesting
        // player is not cached.
        if (player == null) {
            return "Error: Player not found";
        }
        switch (event.getPlaceholder()) {
            case "networkmanager_players":
                // An empty cache returns text instead of "0". For example, 12 cached players gives
                // "12".
                return cachedPlayer.getPlayers().size() == 0 ? "No players in database" : String.valueOf(cachedPlayer.getPlayers().size());
            case "networkmanager_username":
                return player.getUserName();
            case "networkmanager_nickname":
                // An empty nickname, in any case, falls back to the username.
                return player.getNickName().equalsIgnoreCase("") ? player.getUserName() : player.getNickName();
            case "networkmanager_tag":
                // A null tag becomes an empty string.
                return player.getTag() == null ? "" : player.getTag();
            case "networkmanager_country":
                // String.valueOf makes a null country the text "null".
                return String.valueOf(player.getCountry());
            case "networkmanager_playtime":
                return Methods.parseOnlineTimeToTimeFormat(player.getPlaytime());
            case "networkmanager_liveplaytime":
                // Live playtime is the stored playtime plus the time since last login. For
                // example, 3,600,000 stored and a login 60,000 ms ago gives 3,660,000 before
                // formatting.
                return Methods.parseOnlineTimeToTimeFormat(player.getPlaytime() + (System.currentTimeMillis() - player.getLastlogin()));
            case "networkmanager_version":
                return String.valueOf(player.getParsedVersion(player.getVersion()));
            case "networkmanager_firstlogin":
                // The millisecond timestamp is passed as its decimal string. The same conversion
                // is used for the last login and last logout.
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getFirstlogin()));
            case "networkmanager_lastlogin":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogin()));
            case "networkmanager_lastlogout":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogout()));
            case "networkmanager_total_sessions":
                // The helper is called without any player argument.
                return String.valueOf(getNetworkManagerPlaceholders().getSessions());
            case "networkmanager_total_punishments":
                // Counts every cached punishment, not only the requesting player's.
                return String.valueOf(cachedPunishment.getPunishments().size());
            case "networkmanager_total_bans":
                // Bans combine three types. For example, 2 BAN, 1 TEMPBAN and 1 KICK give "3".
                Integer banCount = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)) {
                        banCount++;
                    }
                }
                return String.valueOf(banCount);
            case "networkmanager_total_mutes":
                // Mutes combine MUTE, TEMPMUTE and IPMUTE in the same way.
                Integer muteCount = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if (punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
                        muteCount++;
                    }
                }
                return String.valueOf(muteCount);
            case "networkmanager_total_kicks":
                // Kicks, warns and reports each use the cache's list for a single type.
                return String.valueOf(cachedPunishment.getPunishment(Punishment.Type.KICK).size());
            case "networkmanager_total_warns":
                return String.valueOf(cachedPunishment.getPunishment(Punishment.Type.WARN).size());
            case "networkmanager_total_reports":
                return String.valueOf(cachedPunishment.getPunishment(Punishment.Type.REPORT).size());
            case "networkmanager_total_tickets":
                return String.valueOf(cachedTickets.getTickets().size());
            case "networkmanager_closed_tickets":
                // A ticket counts as closed when it is not active. Closed plus open therefore
                // always equals the total ticket count.
                Integer closedCount = 0;
                for (Ticket ticket : cachedTickets.getTickets().values()) {
                    if (!ticket.isActive()) {
                        closedCount++;
                    }
                }
                return String.valueOf(closedCount);
            case "networkmanager_open_tickets":
                Integer openCount = 0;
                for (Ticket ticket : cachedTickets.getTickets().values()) {
                    if (ticket.isActive()) {
                        openCount++;
                    }
                }
                return String.valueOf(openCount);
            case "networkmanager_has_ticketaccount":
                // Only the first element of the returned list is read.
                if (getNetworkManagerPlaceholders().hasTicketAccount(event.getPlayer().getUniqueId().toString()).get(0)) {
                    return "You already have an ticket account!";
                }
                return "You don't have a ticket account. Create one with /ticket!";
            case "networkmanager_prefix":
                // Every permission placeholder is gated on the cached "module_permissions_spigot"
                // value reading "1". Any other value returns "NMPerms is disabled!"
                if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    // The permission data is looked up by the cached player's UUID. A missing
                    // entry gives an error string, not an empty value.
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    // A null prefix becomes an empty string. The suffix, own prefix and own suffix
                    // follow the same rule.
                    return permissionPlayer.getPrefix() != null ? permissionPlayer.getPrefix() : "";
                }
                return "NMPerms is disabled!";
            case "networkmanager_suffix":
                if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getSuffix() != null ? permissionPlayer.getSuffix() : "";
                }
                return "NMPerms is disabled!";
            case "networkmanager_ownprefix":
                if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    // The own prefix is read through a second lookup on the manager for the same
                    // UUID.
                    return permissionPlayer.getOwnPrefix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getOwnPrefix() : "";
                }
                return "NMPerms is disabled!";
            case "networkmanager_ownsuffix":
                if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getOwnSuffix() != null ? permissionPlayer.getOwnSuffix() : "";
                }
                return "NMPerms is disabled!";
            case "networkmanager_primarygroup":
                if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    // Returns the name of the primary group, or an empty string when the player
                    // has no primary group.
                    return permissionPlayer.getPrimaryGroup() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getPrimaryGroup().getName() : "";
                }
                return "NMPerms is disabled!";
        }
        // Reached for any placeholder name without a case above.
        return "Invalid placeholder.";
    }

    private NetworkManagerPlaceholders getNetworkManagerPlaceholders() {
        return networkManagerPlaceholders;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
