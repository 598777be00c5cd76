/*
 * Serves the same player, punishment, ticket and permission figures through the clip
 * PlaceholderAPI hook registered under the networkmanager identifier, so the identifier handled
 * here is the part after networkmanager_. Each request checks the Bukkit player, fetches the cache
 * modules and the bridge's record for that player, then tries the parameterised forms by prefix:
 * permission checks, playtime ranking and group data. Only after those does it switch on the exact
 * remaining name. Parameters come from splitting on underscores, so a fixed part count decides
 * whether an identifier is accepted.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.util.TimeUtils;
import me.Pelvivex.NetworkManagerBridge.util.ValueComparator;
import me.clip.placeholderapi.external.EZPlaceholderHook;

import org.bukkit.entity.Player;

public class NetworkManagerPlaceholderAPI extends EZPlaceholderHook {
	
	private NetworkManagerBridge networkManagerBridge;
	private NetworkManagerPlaceholders networkManagerPlaceholders;

	public NetworkManagerPlaceholderAPI(NetworkManagerBridge networkManagerBridge) {
		// Registers with the bridge as the owning plugin and networkmanager as the identifier.
		super(networkManagerBridge, "networkmanager");
		// Setup
		this.networkManagerBridge = networkManagerBridge;
		this.networkManagerPlaceholders = new NetworkManagerPlaceholders(getNetworkManagerBridge());
	}

	@Override
	public String onPlaceholderRequest(Player p, String identifier) {
		
		// Check player
		if (p == null) {
			// A null Bukkit player is answered before any cache is touched.
			return "Error: Player not found";
		}
		
		CachedPlayer cachedPlayer = (CachedPlayer)getNetworkManagerBridge().getCacheManager().getModule("Player");
		CachedPermissions cachedPermissions = (CachedPermissions)getNetworkManagerBridge().getCacheManager().getModule("Permissions");
		CachedPunishment cachedPunishment = (CachedPunishment)getNetworkManagerBridge().getCacheManager().getModule("Punishments");
		CachedValues cachedValues = (CachedValues)getNetworkManagerBridge().getCacheManager().getModule("Values");
		
        // The player record comes from the bridge's getPlayer, not from the player cache module
        // fetched above.
        me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player nmPlayer = getNetworkManagerBridge().getPlayer(p.getUniqueId());
        
        // Check player
        if (nmPlayer == null) {
        	return "Error: Player not found";
        }
        
        // %networkmanager_has_permission_<PERMISSION>%
        if (identifier.startsWith("has_permission")) {
        	// has_permission_build splits into has, permission and build. A permission containing
        	// an underscore yields more than three parts, and the method returns null instead of a
        	// text.
        	String[] parts = identifier.split("_");
        	if (parts.length != 3) {
        		return null;
        	}
        	
        	String permission = parts[2];
        	
    		if (permission != null) {
    			// The boolean result is returned as the text true or false.
    			return String.valueOf(cachedPermissions.hasPermission(nmPlayer, permission));
    		}
        }
        // %networkmanager_has_user_permission_<PERMISSION>%
        else if (identifier.startsWith("has_user_permission")) {
        	String[] parts = identifier.split("_");
        	// has_user_permission_fly gives four parts: has, user, permission and fly.
        	if (parts.length != 4) {
        		return null;
        	}
        	
        	String permission = parts[3];
        	
    		if (permission != null) {
    			// Uses the same player check as has_permission, so both forms give the same
    			// answer.
    			return String.valueOf(cachedPermissions.hasPermission(nmPlayer, permission));
    		}
        }
        // %networkmanager_has_group_permission_<GROUP>_<PERMISSION>%
        else if (identifier.startsWith("has_group_permission")) {
        	String[] parts = identifier.split("_");
        	// has_group_permission_admin_fly gives five parts, with the group at index 3 and the
        	// permission at index 4.
        	if (parts.length != 5) {
        		return null;
        	}
        	
        	String group = parts[3];
        	String permission = parts[4];
        	
        	if (group != null && permission != null) {
        		// The group is looked up by name and tested with the group form of hasPermission,
        		// not against the requesting player.
        		return String.valueOf(cachedPermissions.hasPermission(cachedPermissions.getGroup(group), permission));
        	}
        }
        // %networkmanager_playtime_top_<RANK>%
        else if (identifier.startsWith("playtime_top")) {
        	String[] parts = identifier.split("_");
        	// playtime_top_3 splits into three parts, with the rank last.
        	if (parts.length != 3) {
        		return null;
        	}
        	
        	String position = parts[2];
        	if (position != null) {
        		// Ranks of 11 or more, or below 1, get a hint instead of a lookup. Rank n reads list
        		// entry n - 1, so rank 1 is index 0.
        		if (Integer.valueOf(position) >= 11 || Integer.valueOf(position) < 1) {
        			// A rank that is not a whole number makes Integer.valueOf throw before this
        			// range check can answer.
        			return "Please define an number between 1 - 10";
        		} else {
		    		// The map is rebuilt and every entry formatted on each request. Its order
		    		// comes from ValueComparator over the same playtime map, whose keys are player
		    		// UUID strings; the list shows the player's name.
		    		ValueComparator valueComparator = new ValueComparator(cachedPlayer.getPlayTimeList());
		            TreeMap<String, Integer> sorted_playtime = new TreeMap<>(valueComparator);
		            sorted_playtime.putAll(cachedPlayer.getPlayTimeList());
		
		            ArrayList<String> top10list = new ArrayList<>();
		            // Each entry fills the lang_playtime_list message. %playtime% is the stored
		            // milliseconds divided by 1000, and %liveplaytime% adds the time since last
		            // login, so 3,600,000 ms stored plus 600,000 ms since login gives 4200
		            // seconds.
		            sorted_playtime.forEach((key, value) -> top10list.add(getNetworkManagerBridge().getMessage("lang_playtime_list")
		            		.replace("%playername%", cachedPlayer.getName(UUID.fromString(key))).replace("%playtime%", TimeUtils.getTimeString(value / 1000))
		                    .replaceAll("%liveplaytime%",
		                            TimeUtils.getTimeString((cachedPlayer.getPlayer(UUID.fromString(key)).getPlaytime() + (System.currentTimeMillis() - cachedPlayer.getPlayer(UUID.fromString(key)).getLastlogin())) / 1000L))));
		
		            // A rank past the end of the list gives an empty text.
		            String message = Integer.valueOf(position) > top10list.size() ? "" : top10list.get(Integer.valueOf(position) - 1);
		
		            // Only the chosen line goes through Methods.format.
		            return Methods.format(message);
        		}
        	}
        }
        /**
         * %networkmanager_group_<GROUP>_prefix%
         * %networkmanager_group_<GROUP>_suffix%
         * %networkmanager_group_<GROUP>_isdefault%
         */
        else if (identifier.startsWith("group")) {
        	String[] parts = identifier.split("_");
        	// group_admin_prefix splits into group, admin and prefix. A group name containing an
        	// underscore yields more parts, and the method returns null.
        	if (parts.length != 3) {
        		return null;
        	}
        	
        	String group = parts[1];
        	
        	Group foundGroup = cachedPermissions.getGroup(group);
        	if (foundGroup == null) {
        		// An unknown name is echoed back, so group_foo_prefix gives "Group foo invalid."
        		return "Group " + group + " invalid.";
        	}
        	
        	// A third part other than these three cases leaves this switch without returning and
        	// drops to the switch below, where nothing matches and the Invalid placeholder text is
        	// returned.
        	switch (parts[2]) {
			case "prefix":
				// Only the first prefix of the group is used; an empty prefix list gives an empty
				// text.
				return cachedPermissions.getGroupPrefixes(foundGroup).isEmpty() ? "" : cachedPermissions.getGroupPrefixes(foundGroup).get(0).getPrefix();
			case "suffix":
				// The permission tables hold no suffix.
				return "";
			case "isdefault":
				// The default flag is returned as the text true or false.
				return String.valueOf(foundGroup.isDefaultGroup());
			}
        }

        // Reached by identifiers that matched no prefix branch, and by group identifiers whose
        // third part matched no case.
        switch (identifier) {
			case "players":
	            // Zero cached players gives a text instead of 0.
	            return cachedPlayer.getPlayers().size() == 0 ? "No players in database" : String.valueOf(cachedPlayer.getPlayers().size());
			case "nickname":
				// An empty nickname falls back to the real name.
				return nmPlayer.getNickName().equalsIgnoreCase("") ? nmPlayer.getRealName() : nmPlayer.getNickName();
			case "country":
				return String.valueOf(nmPlayer.getCountry());
			case "playtime":
				// Milliseconds divided by 1000 give seconds, so 7,200,000 ms becomes 7200 seconds
				// before formatting.
				return Methods.ConvertSecondToHHMMSSString(nmPlayer.getPlaytime() / 1000);
			case "version":
				// String.valueOf keeps a null version from throwing at contains; the text "null"
				// passes on to getParsedVersion.
				return String.valueOf(nmPlayer.getVersion()).contains("snapshot") ? "Snapshot or unknown version!" : nmPlayer.getParsedVersion(nmPlayer.getVersion());
			case "firstlogin":
				return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(nmPlayer.getFirstlogin()));
			case "lastlogin":
				return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(nmPlayer.getLastlogin()));
			case "lastlogout":
				return Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(nmPlayer.getLastlogout()));
			case "total_punishments":
				// Counts every cached punishment, not only the requesting player's.
				return String.valueOf(cachedPunishment.getPunishments().size());
			case "total_bans":
				Integer banCount = 0;
				for (Punishment punishment : cachedPunishment.getPunishments()) {
					// Plain, temporary and IP bans each count as one ban.
					if (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)) {
						banCount++;
					}
				}
				return String.valueOf(banCount);
			case "total_mutes":
				Integer muteCount = 0;
				for (Punishment punishment : cachedPunishment.getPunishments()) {
					// Plain, temporary and IP mutes each count as one mute.
					if (punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
						muteCount++;
					}
				}
				return String.valueOf(muteCount);
			case "total_kicks":
				Integer kickCount = 0;
				for (Punishment punishment : cachedPunishment.getPunishments()) {
					if (punishment.getType().equals(Punishment.Type.KICK)) {
						kickCount++;
					}
				}
				return String.valueOf(kickCount);
			case "total_warns":
				Integer warnCount = 0;
				for (Punishment punishment : cachedPunishment.getPunishments()) {
					if (punishment.getType().equals(Punishment.Type.WARN)) {
						warnCount++;
					}
				}
				return String.valueOf(warnCount);
			case "total_reports":
				Integer reportCount = 0;
				for (Punishment punishment : cachedPunishment.getPunishments()) {
					if (punishment.getType().equals(Punishment.Type.REPORT)) {
						reportCount++;
					}
				}
				return String.valueOf(reportCount);
			case "total_tickets":
				return String.valueOf(getNetworkManagerPlaceholders().getTotalTickets());
			case "closed_tickets":
				return String.valueOf(getNetworkManagerPlaceholders().getClosedTickets());
			case "open_tickets":
				return String.valueOf(getNetworkManagerPlaceholders().getOpenTickets());
			case "has_ticketaccount":
				// Return if the opener has an ticket account or not
				if (getNetworkManagerPlaceholders().hasTicketAccount(p.getUniqueId().toString())) {
					return "You already have an ticket account!";
	            } else {
	            	return "You don't have a ticket account. Create one with /ticket!";
	            }
			case "prefix":
				// The module is on only when module_permissions reads "1", ignoring case.
				if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
					Group primarygroup = cachedPermissions.getPrimaryGroup(cachedPermissions.getUserGroups(nmPlayer));
					return primarygroup != null && !cachedPermissions.getGroupPrefixes(primarygroup).isEmpty() ? cachedPermissions.getGroupPrefixes(primarygroup).get(0).getPrefix() : "";
				} else {
					return "NMPerms is disabled!";
				}
			case "suffix":
				if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
					// The permission tables hold no suffix.
					return "";
				} else {
					return "NMPerms is disabled!";
				}
			case "ownprefix":
				if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
					// A null user prefix becomes an empty text.
					return cachedPermissions.getUserPrefix(nmPlayer.getUuid()) != null ? cachedPermissions.getUserPrefix(nmPlayer.getUuid()) : "";
				} else {
					return "NMPerms is disabled!";
				}
			case "ownsuffix":
				if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
					return "";
				} else {
					return "NMPerms is disabled!";
				}
			case "primarygroup":
				if (cachedValues.getObject("module_permissions").toString().equalsIgnoreCase("1")) {
					Group primarygroup = cachedPermissions.getPrimaryGroup(cachedPermissions.getUserGroups(nmPlayer));
					if (primarygroup != null) {
						// The permission tables hold no server, so a group shows everywhere.
						return primarygroup.getName();
					} else {
						// A player with no primary group gets the same text as a disabled module.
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
