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

/**
 * Serves every networkmanager_* placeholder for MVdW PlaceholderAPI from the bridge caches. Most
 * values are network-wide, not per player.
 */
public class NetworkManagerMVdWPlaceholderAPI implements PlaceholderReplacer {

    private final NetworkManagerBridge networkManagerBridge;
    private final NetworkManagerPlaceholders networkManagerPlaceholders;

    public NetworkManagerMVdWPlaceholderAPI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.networkManagerPlaceholders = new NetworkManagerPlaceholders(getNetworkManagerBridge());

        // Each name here is registered to this replacer, so each needs a matching case in the
        // switch below or it falls to the default text.
        List<String> placeholders = Arrays.asList("networkmanager_players", "networkmanager_username", "networkmanager_nickname", "networkmanager_tag", "networkmanager_country", "networkmanager_playtime", "networkmanager_liveplaytime", "networkmanager_version", "networkmanager_firstlogin",
                "networkmanager_lastlogin", "networkmanager_lastlogout", "networkmanager_total_punishments", "networkmanager_total_bans", "networkmanager_total_mutes", "networkmanager_total_kicks",
                "networkmanager_total_warns", "networkmanager_total_reports", "networkmanager_total_tickets", "networkmanager_closed_tickets", "networkmanager_open_tickets", "networkmanager_has_ticketaccount", "networkmanager_prefix",
                "networkmanager_suffix", "networkmanager_ownprefix", "networkmanager_ownsuffix", "networkmanager_primarygroup");
        for(String placeholder : placeholders) {
            PlaceholderAPI.registerPlaceholder(getNetworkManagerBridge(), placeholder, this);
        }
    }

    @Override
    public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
        PermissionManager permissionManager = getNetworkManagerBridge().getPermissionManager();
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();

        // A player missing from the cache gets this error for every placeholder, even the
        // network-wide counts.
        NMPlayer player = (NMPlayer) cachedPlayer.getPlayer(event.getPlayer().getUniqueId());
        if(player == null)
            return "Error: Player not found";

        switch (event.getPlaceholder()) {
            case "networkmanager_players":
                // An empty player cache shows a text message instead of "0".
                return (cachedPlayer.getPlayers().size() == 0) ? "No players in database" : String.valueOf(cachedPlayer.getPlayers().size());
            case "networkmanager_username":
                return player.getUserName();
            case "networkmanager_nickname":
                // An empty nickname falls back to the username. getNickName() must not return null
                // here.
                return (player.getNickName().equalsIgnoreCase(""))? player.getUserName() : player.getNickName();
            case "networkmanager_tag":
                return (player.getTag() == null)? "" : player.getTag();
            case "networkmanager_country":
                return String.valueOf(player.getCountry());
            case "networkmanager_playtime":
                return Methods.parseOnlineTimeToTimeFormat(player.getPlaytime());
            case "networkmanager_liveplaytime":
                // Adds the time since the last login to the stored playtime. This assumes the
                // player is online now. Example: 3,600,000 ms stored plus 600,000 ms since login
                // formats as 4,200,000 ms. The elapsed long is cast to int before the addition.
                return Methods.parseOnlineTimeToTimeFormat(player.getPlaytime() + (int)(System.currentTimeMillis() - player.getLastlogin()));
            case "networkmanager_version":
                return String.valueOf(player.getParsedVersion(player.getVersion()));
            case "networkmanager_firstlogin":
                // The millisecond timestamp is passed to the formatter as a string.
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getFirstlogin()));

            case "networkmanager_lastlogin":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogin()));

            case "networkmanager_lastlogout":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogout()));

            case "networkmanager_total_sessions":
                // Runs a blocking COUNT query on every resolve.
                return String.valueOf(getNetworkManagerPlaceholders().getSessions());

            case "networkmanager_total_punishments":
                return String.valueOf(cachedPunishment.getPunishments().size());

            // Counts BAN, TEMPBAN and IPBAN entries across all cached punishments, not only this
            // player's.
            case "networkmanager_total_bans": {
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if ((punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN))) {
                        i++;
                    }
                }
                return String.valueOf(i);
            }
            // Counts MUTE, TEMPMUTE and IPMUTE entries across all cached punishments.
            case "networkmanager_total_mutes": {
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if ((punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE))) {
                        i++;
                    }
                }
                return String.valueOf(i);
            }
            // The loop variable goes unused. It only counts the entries the cache returns for the
            // type.
            case "networkmanager_total_kicks": {
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishment(Punishment.Type.KICK)) {
                    i++;
                }
                return String.valueOf(i);
            }
            case "networkmanager_total_warns": {
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishment(Punishment.Type.WARN)) {
                    i++;
                }
                return String.valueOf(i);
            }
            case "networkmanager_total_reports": {
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishment(Punishment.Type.REPORT)) {
                    i++;
                }
                return String.valueOf(i);
            }
            case "networkmanager_total_tickets":
                return String.valueOf(cachedTickets.getTickets().size());
            // Closed means not active, so closed plus open always equals total_tickets.
            case "networkmanager_closed_tickets": {
                Integer i = 0;
                for (Ticket ticket : cachedTickets.getTickets()) {
                    if (!ticket.isActive()) {
                        i++;
                    }
                }
                return String.valueOf(i);
            }
            case "networkmanager_open_tickets": {
                Integer i = 0;
                for (Ticket ticket : cachedTickets.getTickets()) {
                    if (ticket.isActive()) {
                        i++;
                    }
                }
                return String.valueOf(i);
            }
            case "networkmanager_has_ticketaccount": {
                // Reads the first element right after the call returns. The asynchronous query
                // only sets it later, so this sees whatever the list holds at that moment, false
                // at first.
                if (getNetworkManagerPlaceholders().hasTicketAccount(event.getPlayer().getUniqueId().toString()).get(0)) {
                    return "You already have an ticket account!";
                } else {
                    return "You don't have a ticket account. Create one with /ticket!";
                }
            }
            case "networkmanager_prefix":
                // Permission placeholders resolve only when the cached value
                // "module_permissions_spigot" reads "1" (case-insensitive). If that value is null,
                // toString() throws.
                if(cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if(permissionPlayer == null)
                        return "Error: PermissionPlayer not found";
                    return (permissionPlayer.getPrefix() != null) ? permissionPlayer.getPrefix() : "";
                } else {
                    return "NMPerms is disabled!";
                }
            case "networkmanager_suffix":
                if(cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if(permissionPlayer == null)
                        return "Error: PermissionPlayer not found";
                    return (permissionPlayer.getSuffix() != null) ? permissionPlayer.getSuffix() : "";
                } else {
                    return "NMPerms is disabled!";
                }
            case "networkmanager_ownprefix":
                if(cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if(permissionPlayer == null)
                        return "Error: PermissionPlayer not found";
                    // The permission player is fetched a second time to read the value.
                    return (permissionPlayer.getOwnPrefix() != null) ? permissionManager.getPermissionPlayer(player.getUuid()).getOwnPrefix() : "";
                } else {
                    return "NMPerms is disabled!";
                }
            case "networkmanager_ownsuffix":
                if(cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if(permissionPlayer == null)
                        return "Error: PermissionPlayer not found";
                    return (permissionPlayer.getOwnSuffix() != null) ? permissionPlayer.getOwnSuffix() : "";
                } else {
                    return "NMPerms is disabled!";
                }
            case "networkmanager_primarygroup":
                if(cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if(permissionPlayer == null)
                        return "Error: PermissionPlayer not found";
                    // Returns the group's name, not the group object.
                    return (permissionPlayer.getPrimaryGroup() != null) ? permissionManager.getPermissionPlayer(player.getUuid()).getPrimaryGroup().getName() : "";
                } else {
                    return "NMPerms is disabled!";
                }
            default:
                // Any name not matched above, including registered names without a case, gets this
                // text.
                return "Invalid placeholder.";
        }
    }

    private NetworkManagerPlaceholders getNetworkManagerPlaceholders() { return networkManagerPlaceholders; }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
