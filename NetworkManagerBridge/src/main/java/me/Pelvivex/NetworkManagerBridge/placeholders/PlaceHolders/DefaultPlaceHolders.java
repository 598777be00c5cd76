/*
 * Supplies the built-in placeholders. One handler instance registers itself under each of the 24
 * listed names, and getReplace picks the value by switching on the event's placeholder name.
 * Values come from the plugin's player, punishment, ticket and settings caches and from its
 * permission manager, fetched anew on every call. PlaceHolder.format calls the handler for every
 * registered name, so all 24 cases are evaluated for each formatted message.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders.PlaceHolders;

import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;
import me.Pelvivex.NetworkManagerBridge.placeholders.PlaceHolderManager;
import me.Pelvivex.NetworkManagerBridge.placeholders.PlaceHolderReplaceEvent;
import me.Pelvivex.NetworkManagerBridge.placeholders.PlaceHolderReplaceEventHandler;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

public class DefaultPlaceHolders extends PlaceHolderReplaceEventHandler {

    private NetworkManagerBridge networkManagerBridge;
    /**
     * Names registered by the constructor, in this order. Each one needs a matching case in
     * getReplace, or it gets the default text.
     */
    private final List<String> Placeholders = Arrays.asList(
            "networkmanager_players",
            "networkmanager_username",
            "networkmanager_nickname",
            "networkmanager_tag",
            "networkmanager_country",
            "networkmanager_playtime",
            "networkmanager_version",
            "networkmanager_firstlogin",
            "networkmanager_lastlogin",
            "networkmanager_lastlogout",
            "networkmanager_total_punishments",
            "networkmanager_total_bans",
            "networkmanager_total_mutes",
            "networkmanager_total_kicks",
            "networkmanager_total_warns",
            "networkmanager_total_reports",
            "networkmanager_total_tickets",
            "networkmanager_closed_tickets",
            "networkmanager_open_tickets",
            "networkmanager_prefix",
            "networkmanager_suffix",
            "networkmanager_ownprefix",
            "networkmanager_ownsuffix",
            "networkmanager_primarygroup"
    );

    public DefaultPlaceHolders(NetworkManagerBridge networkManagerBridge, PlaceHolderManager placeHolderManager) {
        this.networkManagerBridge = networkManagerBridge;
        for (String placeholder : Placeholders) {
            placeHolderManager.getPlaceHolderAPI().addPlaceHolder(placeholder, this);
        }
    }

    @Override
    public String getReplace(PlaceHolderReplaceEvent event) {

        // All cache and manager references are fetched before the null-player check, so the cache
        // manager must be available even when the player is missing.
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
        PermissionManager permissionManager = getNetworkManagerBridge().getPermissionManager();
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
        Player player = event.getPlayer();

        // A missing player yields this error text for every listed name, and the text then
        // replaces each of those names found in the message.
        if (player == null) {
            return "Error: Player not found";
        }


        // The switch compares names exactly, with case, while PlaceHolderAPI.getPlaceHolder
        // ignores case.
        switch (event.getPlaceHolder().getPlaceHolder()) {

            case "networkmanager_players":
                // Counts every cached player. An empty cache gives the text below instead of 0.
                return cachedPlayer.getPlayers().size() == 0 ? "No players in database" : String.valueOf(cachedPlayer.getPlayers().size());

            case "networkmanager_username":
                // An empty nickname falls back to the real name: nickname "" and real name
                // "PlayerOne" give "PlayerOne". The nickname case below returns exactly the same
                // value.
                return player.getNickName().equalsIgnoreCase("") ? player.getRealName() : player.getNickName();

            case "networkmanager_nickname":
                return player.getNickName().equalsIgnoreCase("") ? player.getRealName() : player.getNickName();

            case "networkmanager_tag":
                // A null tag becomes an empty string, so nothing visible is inserted.
                return player.getTag() == null ? "" : player.getTag();

            case "networkmanager_country":
                // String.valueOf turns a null country into the text "null".
                return String.valueOf(player.getCountry());

            case "networkmanager_playtime":
                // The stored playtime is divided by 1000 before formatting, so a stored 5,400,000
                // reaches the formatter as 5400.
                return Methods.ConvertSecondToHHMMSSString(player.getPlaytime() / 1000);

            case "networkmanager_version":
                // The check is case-sensitive and looks for the lowercase word "snapshot" anywhere
                // in the version text. Any other value goes to getParsedVersion.
                return String.valueOf(player.getVersion()).contains("snapshot") ?
                        "Snapshot or unknown version!" :
                        player.getParsedVersion(player.getVersion());

            case "networkmanager_firstlogin":
                // Each timestamp reaches the date formatter as its decimal text, so 1000 becomes
                // "1000".
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getFirstlogin()));

            case "networkmanager_lastlogin":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogin()));

            case "networkmanager_lastlogout":
                return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogout()));

            // Counts every cached punishment of any type and any player, not just this player's.
            case "networkmanager_total_punishments":
                return String.valueOf(cachedPunishment.getPunishments().size());

            // i is declared in this case, but Java switch scoping keeps it in scope for the cases
            // below, which reset it to 0. Moving or removing this case means moving the
            // declaration too.
            case "networkmanager_total_bans":
                Integer i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    // BAN, TEMPBAN and IPBAN all count: 2 BAN, 1 TEMPBAN, 1 IPBAN and 3 MUTE
                    // entries give 4.
                    if (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_total_mutes":
                i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    // Mirrors the ban count, using MUTE, TEMPMUTE and IPMUTE.
                    if (punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_total_kicks":
                i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if (punishment.getType().equals(Punishment.Type.KICK)) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_total_warns":
                i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if (punishment.getType().equals(Punishment.Type.WARN)) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_total_reports":
                i = 0;
                for (Punishment punishment : cachedPunishment.getPunishments().values()) {
                    if (punishment.getType().equals(Punishment.Type.REPORT)) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_total_tickets":
                // Counts all cached tickets. The open and closed cases below split the same map by
                // isActive, so for an unchanged cache they add up to this number.
                return String.valueOf(cachedTickets.getTickets().size());

            case "networkmanager_closed_tickets":
                i = 0;
                for (Ticket ticket : cachedTickets.getTickets().values()) {
                    // A ticket counts as closed when active is false.
                    if (!ticket.isActive()) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_open_tickets":
                i = 0;
                for (Ticket ticket : cachedTickets.getTickets().values()) {
                    if (ticket.isActive()) {
                        i++;
                    }
                }
                return String.valueOf(i);

            case "networkmanager_prefix":
                // The permissions module counts as on only when the cached setting's text is "1";
                // any other value, such as "0" or "true", gives the disabled text.
                if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    // The player may have no permission entry even when the module is on, and that
                    // case gets its own error text instead of an empty prefix.
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getPrefix() != null ? permissionPlayer.getPrefix() : "";
                }

                return "NMPerms is disabled!";

            case "networkmanager_suffix":
                if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getSuffix() != null ? permissionPlayer.getSuffix() : "";
                }

                return "NMPerms is disabled!";

            case "networkmanager_ownprefix":
                if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getOwnPrefix() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getOwnPrefix() : "";
                }

                return "NMPerms is disabled!";

            case "networkmanager_ownsuffix":
                if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    return permissionPlayer.getOwnSuffix() != null ? permissionPlayer.getOwnSuffix() : "";
                }

                return "NMPerms is disabled!";

            case "networkmanager_primarygroup":
                if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
                    PermissionPlayer permissionPlayer = permissionManager.getPermissionPlayer(player.getUuid());
                    if (permissionPlayer == null) {
                        return "Error: PermissionPlayer not found";
                    }
                    // Only a null primary group maps to the empty string. Otherwise the group's
                    // name is read through a fresh lookup of the permission player.
                    return permissionPlayer.getPrimaryGroup() != null ? permissionManager.getPermissionPlayer(player.getUuid()).getPrimaryGroup().getName() : "";
                }

                return "NMPerms is disabled!";

            default:
                // Reached only for a name with no case above, such as one registered with this
                // handler elsewhere. The text is inserted into the message like any other value.
                return "Invalid placeholder.";

        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
