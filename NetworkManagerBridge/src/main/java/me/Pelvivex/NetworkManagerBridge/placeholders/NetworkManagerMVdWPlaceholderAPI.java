/*
 * Serves the networkmanager_ placeholders through MVdW's PlaceholderAPI, answering each replace
 * request from the bridge's caches. The constructor registers every name in the list against this
 * one replacer, so onPlaceholderReplace receives all of them and picks an answer with a switch on
 * the full placeholder name. Each request fetches the Player, Punishments, Permissions and Values
 * cache modules again and resolves the requesting player before any case runs. Ticket figures come
 * from a NetworkManagerPlaceholders helper built once in the constructor and shared by every
 * request.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import be.maximvdw.placeholderapi.PlaceholderAPI;
import be.maximvdw.placeholderapi.PlaceholderReplaceEvent;
import be.maximvdw.placeholderapi.PlaceholderReplacer;

import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * One instance stands behind every name in the list; the name in the event tells the cases apart.
 */
public class NetworkManagerMVdWPlaceholderAPI implements PlaceholderReplacer {
	
	/**
	 * Full names, prefix included. A name added here is answered only if the switch below has a
	 * matching case; otherwise it falls through to the Invalid placeholder text.
	 */
	private final List<String> Placeholders = Arrays.asList("networkmanager_players", 
															"networkmanager_nickname", 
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
															"networkmanager_has_ticketaccount",
															"networkmanager_prefix",
															"networkmanager_suffix",
															"networkmanager_ownprefix",
															"networkmanager_ownsuffix",
															"networkmanager_primarygroup");
	private NetworkManagerBridge networkManagerBridge;
	private NetworkManagerPlaceholders networkManagerPlaceholders;
	
	public NetworkManagerMVdWPlaceholderAPI(NetworkManagerBridge networkManagerBridge) {
		// Setup
		this.networkManagerBridge = networkManagerBridge;
		// Created once and reused by every request for the ticket placeholders.
		this.networkManagerPlaceholders = new NetworkManagerPlaceholders(getNetworkManagerBridge());
		for (String placeholder : Placeholders) {
			// Registers under the bridge plugin with this object as the replacer, so each listed
			// name routes to onPlaceholderReplace.
			PlaceholderAPI.registerPlaceholder(getNetworkManagerBridge(), placeholder, this);
		}
	}
	
	@Override
	public String onPlaceholderReplace(PlaceholderReplaceEvent event) {
		// Modules are fetched by name and cast on every call; the casts rely on the cache manager
		// keeping these types under these keys.
		CachedPlayer cachedPlayer = (CachedPlayer)getNetworkManagerBridge().getCacheManager().getModule("Player");
		CachedPunishment cachedPunishment = (CachedPunishment)getNetworkManagerBridge().getCacheManager().getModule("Punishments");
		CachedPermissions cachedPermissions = (CachedPermissions)getNetworkManagerBridge().getCacheManager().getModule("Permissions");
		CachedValues cachedValues = (CachedValues)getNetworkManagerBridge().getCacheManager().getModule("Values");
		
        // Define Player
        Player player = cachedPlayer.getPlayer(event.getPlayer().getUniqueId());
        
        // Check player
        if (player == null) {
        	// Every placeholder, even the server-wide counts, needs the requesting player to be in
        	// the player cache; without it only this text is shown.
        	return "Error: Player not found";
        }
		
		switch (event.getPlaceholder()) {
		case "networkmanager_players":
            // Zero cached players gives a text instead of 0; otherwise the count is shown, so 42
            // players gives "42".
            return cachedPlayer.getPlayers().size() == 0 ? "No players in database" : String.valueOf(cachedPlayer.getPlayers().size());
		case "networkmanager_nickname":
			// An empty nickname falls back to the real name.
			return player.getNickName().equalsIgnoreCase("") ? player.getRealName() : player.getNickName();
		case "networkmanager_country":
			// String.valueOf turns a null country into the text "null" instead of throwing.
			return String.valueOf(player.getCountry());
		case "networkmanager_playtime":
			// Playtime is kept in milliseconds; dividing by 1000 gives seconds, so 5,400,000 ms
			// becomes 5400 seconds before formatting.
			return Methods.ConvertSecondToHHMMSSString(player.getPlaytime() / 1000);
		case "networkmanager_version":
			// String.valueOf keeps a null version from throwing at contains; the text "null" has
			// no snapshot in it, so it goes on to getParsedVersion.
			return String.valueOf(player.getVersion()).contains("snapshot") ? "Snapshot or unknown version!" : player.getParsedVersion(player.getVersion());
		case "networkmanager_firstlogin":
			// The date formatter takes the millisecond timestamp as text, so the long is turned
			// into a string first.
			return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getFirstlogin()));
		case "networkmanager_lastlogin":
			return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogin()));
		case "networkmanager_lastlogout":
			return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(player.getLastlogout()));
		case "networkmanager_total_punishments":
			// Counts every cached punishment; the list is not narrowed to the requesting player.
			return String.valueOf(cachedPunishment.getPunishments().size());
		case "networkmanager_total_bans":
			Integer banCount = 0;
			for (Punishment punishment : cachedPunishment.getPunishments()) {
				// Three types count as bans, so a tempban and an IP ban each add one, just like a
				// permanent ban.
				if (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)) {
					banCount++;
				}
			}
			return String.valueOf(banCount);
		case "networkmanager_total_mutes":
			Integer muteCount = 0;
			for (Punishment punishment : cachedPunishment.getPunishments()) {
				// As with bans, temporary and IP mutes each add one alongside plain mutes.
				if (punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
					muteCount++;
				}
			}
			return String.valueOf(muteCount);
		case "networkmanager_total_kicks":
			Integer kickCount = 0;
			for (Punishment punishment : cachedPunishment.getPunishments()) {
				// Only the single KICK type counts.
				if (punishment.getType().equals(Punishment.Type.KICK)) {
					kickCount++;
				}
			}
			return String.valueOf(kickCount);
		case "networkmanager_total_warns":
			Integer warnCount = 0;
			for (Punishment punishment : cachedPunishment.getPunishments()) {
				if (punishment.getType().equals(Punishment.Type.WARN)) {
					warnCount++;
				}
			}
			return String.valueOf(warnCount);
		case "networkmanager_total_reports":
			Integer reportCount = 0;
			for (Punishment punishment : cachedPunishment.getPunishments()) {
				if (punishment.getType().equals(Punishment.Type.REPORT)) {
					reportCount++;
				}
			}
			return String.valueOf(reportCount);
		case "networkmanager_total_tickets":
			return String.valueOf(getNetworkManagerPlaceholders().getTotalTickets());
		case "networkmanager_closed_tickets":
            return String.valueOf(getNetworkManagerPlaceholders().getClosedTickets());
		case "networkmanager_open_tickets":
            return String.valueOf(getNetworkManagerPlaceholders().getOpenTickets());
		case "networkmanager_has_ticketaccount":
            // Return if the opener has an ticket account or not
            if (getNetworkManagerPlaceholders().hasTicketAccount(event.getPlayer().getUniqueId().toString())) {
            	return "You already have an ticket account!";
            } else {
            	return "You don't have a ticket account. Create one with /ticket!";
            }
		case "networkmanager_prefix":
			// The permissions module counts as on only when the module_permissions value reads
			// "1", ignoring case; any other value gives the disabled text.
			if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
				Group primarygroup = cachedPermissions.getPrimaryGroup(cachedPermissions.getUserGroups(player));
				// Takes the first prefix of the primary group. No primary group, or an empty
				// prefix list, gives an empty text.
				return primarygroup != null && !cachedPermissions.getGroupPrefixes(primarygroup).isEmpty() ? cachedPermissions.getGroupPrefixes(primarygroup).get(0).getPrefix() : "";
			} else {
				return "NMPerms is disabled!";
			}
		case "networkmanager_suffix":
			if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
				// The permission tables hold no suffix.
				return "";
			} else {
				return "NMPerms is disabled!";
			}
		case "networkmanager_ownprefix":
			if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
				// A null user prefix becomes an empty text.
				return cachedPermissions.getUserPrefix(player.getUuid()) != null ? cachedPermissions.getUserPrefix(player.getUuid()) : "";
			} else {
				return "NMPerms is disabled!";
			}
		case "networkmanager_ownsuffix":
			if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
				return "";
			} else {
				return "NMPerms is disabled!";
			}
		case "networkmanager_primarygroup":
			if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
				Group primarygroup = cachedPermissions.getPrimaryGroup(cachedPermissions.getUserGroups(player));
				if (primarygroup != null) {
					// The permission tables hold no server, so a group shows everywhere. When no
					// primary group exists, the disabled text is returned.
					return primarygroup.getName();
				} else {
					return "NMPerms is disabled!";
				}
			} else {
				return "NMPerms is disabled!";
			}
		}
		// Final Fallback
		return "Invalid placeholder.";

	}
	
	private NetworkManagerPlaceholders getNetworkManagerPlaceholders() {
		return this.networkManagerPlaceholders;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}

}
