/*
 * Reads punishment, ticket, permission and playtime figures from MySQL tables through the plugin's
 * shared connection. It also expands %token% placeholders in text for one player. Each static
 * count method runs one COUNT query and returns the value read, or 0 when the query throws
 * SQLException, whose stack trace is printed. Placeholder takes the Values, Player and Permissions
 * modules from the plugin's cache manager and substitutes tokens in a fixed order, with %newline%
 * first and %prefix% last.
 */
package me.Pelvivex.NetworkManagerBridge.placeholders;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Group;
import me.Pelvivex.NetworkManagerBridge.modules.permissions.Prefix;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@SuppressWarnings("deprecation")
public class NetworkManagerPlaceholders {

	private NetworkManagerBridge networkManagerBridge;

	public NetworkManagerPlaceholders(NetworkManagerBridge networkManagerBridge){
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * COUNT always yields exactly one row, so the loop body runs once; the 0 default is returned
	 * only when the query fails.
	 */
	public static int getTotalPunishments() {
		int totalpunishments = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(id) FROM nm_punishments");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totalpunishments = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalpunishments;
	}

	/**
	 * Counts rows with type codes 1 through 8; COUNT(type) skips rows whose type is NULL.
	 */
	public static int getTotalBans() {
		int totalbans = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(type) FROM nm_punishments WHERE type in (1, 2, 3, 4, 5, 6, 7, 8)");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totalbans = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalbans;
	}

	/**
	 * Same pattern as the bans count, over type codes 9 through 16.
	 */
	public static int getTotalMutes() {
		int totalmutes = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(type) FROM nm_punishments WHERE type in (9, 10, 11, 12, 13, 14, 15, 16)");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totalmutes = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalmutes;
	}

	public static int getTotalKicks() {
		int totalkicks = 0;
		try {	
			// The code is a quoted literal here, while the bans and mutes queries match the same
			// column against unquoted numbers.
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(type) FROM nm_punishments WHERE type = '17'");
			ResultSet rs = ps.executeQuery();
		
			while (rs.next()) {
				totalkicks = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalkicks;
	}

	public static int getTotalWarns() {
		int totalwarns = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(type) FROM nm_punishments WHERE type = '18'");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totalwarns = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalwarns;
	}

	public static int getTotalReports() {
		int totalreports = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(type) FROM nm_punishments WHERE type = '19'");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totalreports = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totalreports;
	}

	/**
	 * Counts every ticket row regardless of its active flag.
	 */
	public static int getTotalTickets() {
		int totaltickets = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				totaltickets = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return totaltickets;
	}

	/**
	 * Only active = 0 counts as closed and only active = 1 as open, so any other active value
	 * falls in neither figure and open plus closed can be less than the total.
	 */
	public static int getClosedTickets() {
		int closedtickets = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets WHERE active = 0");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				closedtickets = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return closedtickets;
	}

	public static int getOpenTickets() {
		int opentickets = 0;
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT COUNT(id) FROM nm_tickets_tickets WHERE active = 1");
			ResultSet rs = ps.executeQuery();
	
			while (rs.next()) {
				opentickets = rs.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return opentickets;
	}

	/**
	 * True as soon as one row matches the uuid; no match or a SQLException gives false, so the
	 * boxed result is never null.
	 */
	public static Boolean hasTicketAccount(String uuid) {
		PreparedStatement ps;
		try {
			ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT uuid FROM nm_tickets_accounts WHERE uuid=?");
			ps.setString(1, uuid);
			ResultSet resultSet = ps.executeQuery();

			if (resultSet.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Looks for a row matching all three columns exactly, with each value bound as a parameter; no
	 * wildcard or inheritance lookup happens here.
	 */
	public static Boolean hasPerm(String type, String name, String perm) {
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT * FROM nm_permissions_permissions WHERE type = ? AND name = ? AND permission = ?");
			ps.setString(1, type);
			ps.setString(2, name);
			ps.setString(3, perm);
			ResultSet rs = ps.executeQuery();
	
			if(rs.next()) {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns at most 10 entries of the form uuid + "_" + playtime, highest playtime first; for
	 * example uuid abc with playtime 3600 gives "abc_3600". Fewer rows give a shorter list, and on
	 * SQLException the entries collected so far are returned.
	 */
	public static ArrayList<String> getTopPlayTimes() {
		ArrayList<String> top10 = new ArrayList<>();
		try {
			PreparedStatement ps = NetworkManagerBridge.getInstance().getMySQL().prepareStatement("SELECT * FROM nm_players ORDER BY playtime DESC LIMIT 10");
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				top10.add(rs.getString("uuid") + "_" + rs.getString("playtime"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return top10;
	}
	
	/**
	 * Each contains check skips work for tokens absent from ph. The player-based tokens call
	 * methods on nmPlayer directly, so they rely on the Player cache holding an entry for p's
	 * UUID.
	 */
	public static String Placeholder(Player p, String ph) {
		
		CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");
		CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getInstance().getCacheManager().getModule("Player");
		CachedPermissions cachedPermissions = (CachedPermissions) NetworkManagerBridge.getInstance().getCacheManager().getModule("Permissions");
		
		me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player nmPlayer = cachedPlayer.getPlayer(p.getUniqueId());
		// The date pattern comes from the lang_date_format message, and date is taken once, so
		// every %date% in the string shows the same instant.
		SimpleDateFormat sdf = new SimpleDateFormat(NetworkManagerBridge.getInstance().getMessage("lang_date_format"));
		Date date = new Date();
		
		if(ph.contains("%newline%")) {
			ph = ph.replaceAll("%newline%", "\n");
		}
		
		if (ph.contains("%playername%")) {
			ph = ph.replaceAll("%playername%", nmPlayer.getRealName());
		}

		if (ph.contains("%username%")) {
			ph = ph.replaceAll("%username%", nmPlayer.getUserName());
		}

		if (ph.contains("%date%")) {
			ph = ph.replaceAll("%date%", sdf.format(date));
		}

		if (ph.contains("%online%")) {
			ph = ph.replaceAll("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()));
		}

		if (ph.contains("%version%")) {
			ph = ph.replaceAll("%version%", nmPlayer.getParsedVersion(nmPlayer.getVersion()));
		}

		if (ph.contains("%playtime%")) {
			// The stored playtime is rendered with the lang_tabheader_timeformat value from the
			// Values cache.
			ph = ph.replaceAll("%playtime%", Methods.parseOnlineTime(nmPlayer.getPlaytime(), cachedValues.getObject("lang_tabheader_timeformat").toString()));
		}
		
		if (ph.contains("%maxplayers%")) {
			// The maximum player count is a configured message from the Values cache, not read
			// from the server.
			ph = ph.replaceAll("%maxplayers%", cachedValues.getMessage("lang_maxplayers_amount"));
		}

		// Uses literal replace rather than replaceAll, so the name colour value is inserted
		// exactly as stored.
		if (ph.contains("%namecolor%")) {
			ph = ph.replace("%namecolor%", nmPlayer.getNameColor());
		}
		
		// After the first substitution the token is gone, so later groups and prefixes find
		// nothing to replace: the first prefix of the first group wins. If that first group has no
		// prefixes the token becomes empty text, so later groups' prefixes are never used; for
		// example groups [admin with no prefix, vip with "&6VIP"] yield "".
		if (ph.contains("%prefix%")) {
			ArrayList<Group> groups = cachedPermissions.getUserGroups(nmPlayer);
			if (groups.size() == 0) {
				ph = ph.replace("%prefix%", "");
			} else {
				for (Group group : groups) {
					ArrayList<Prefix> groupPrefixes = cachedPermissions.getGroupPrefixes(group);
					if(groupPrefixes.size() == 0) {
						ph = ph.replace("%prefix%", "");
					} else {
						for(Prefix groupPrefix : groupPrefixes) {
							ph = ph.replace("%prefix%", Methods.format(groupPrefix.getPrefix()));
						}
					}
				}
			}
		}
		
		return ph;
	}

	private NetworkManagerBridge getNetworkManagerBridge(){
		return networkManagerBridge;
	}

}
