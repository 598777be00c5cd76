/*
 * Keeps an in-memory list of player records read from the nm_players table and answers lookups by
 * UUID or name, going to the database when a player is not cached yet. reload fills the list from
 * every row, while loadPlayer appends the row for one UUID, and the lookup methods search the list
 * again after calling it. Turning a name into a UUID tries, in order, a literal UUID string, an
 * online player, a stored username, and finally a fetched UUID or a generated offline one,
 * depending on the server mode. Most methods are synchronized on this instance.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import com.google.common.base.Charsets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.util.Player;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.mojang.UUIDFetcher;

public class CachedPlayer extends CacheModule {

	private NetworkManagerBridge networkManagerBridge;
	/**
	 * Cache that reload clears and refills and that loadPlayer appends to; getPlayers returns this
	 * same list, not a copy.
	 */
	private ArrayList<Player> players;
	/**
	 * Searched by getPlayer(UUID) after players; entries reach it only through the list returned
	 * by getNewPlayers.
	 */
	private ArrayList<Player> new_players = new ArrayList<>();

	public CachedPlayer(NetworkManagerBridge networkManagerBridge) {
		super("Player");
		this.networkManagerBridge = networkManagerBridge;
		this.players = new ArrayList<>();
	}

	/**
	 * Queries the full row for one UUID and appends a new Player for each matching row, without
	 * checking whether that UUID is already cached, so callers search the list first. The work
	 * goes through the scheduler's runAsync together with sameThread, and the lookup methods pass
	 * true before searching the list again.
	 */
	private synchronized void loadPlayer(UUID uuid, Boolean sameThread) {
		getNetworkManagerBridge().getScheduler().runAsync(() -> {
			try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
					.prepareStatement("SELECT uuid,username,nickname,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players WHERE uuid=?")) {
				ps.setString(1, uuid.toString());

				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Player player = new Player(UUID.fromString(rs.getString("uuid")));
						player.setUsername(rs.getString("username"));
						player.setNickname(rs.getString("nickname"));
						player.setTagid(rs.getInt("tagid"));
						player.setIp(rs.getString("ip"));
						player.setCountry(rs.getString("country"));
						player.setVersion(rs.getInt("version"));
						player.setFirstlogin(rs.getLong("firstlogin"));
						player.setLastlogin(rs.getLong("lastlogin"));
						player.setLastlogout(rs.getLong("lastlogout"));
						player.setOnlineState(rs.getBoolean("online"));
						player.setPlaytime(rs.getInt("playtime"));
						this.players.add(player);
					}
				}
			} catch (SQLException ex) {
				// An SQL error is printed and swallowed, leaving the list unchanged.
				ex.printStackTrace();
			}
		}, sameThread);
	}

	public synchronized Player getPlayer(UUID uuid) {
		return getPlayer(uuid, false);
	}

	/**
	 * Searches players, then new_players, then asks the database whether the UUID exists before
	 * loading it. An unknown UUID therefore costs one small query and gives null without touching
	 * the list.
	 */
	public synchronized Player getPlayer(UUID uuid, Boolean sameThread) {
		for (Player player : this.players) {
			if (player.getUuid().equals(uuid)) {
				return player;
			}
		}
		for (Player player : this.new_players) {
			if (player.getUuid().equals(uuid)) {
				return player;
			}
		}

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT uuid FROM nm_players WHERE uuid=?")) {
			ps.setString(1, uuid.toString());

			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// Loads the row into players so the loop below can find it; if it is not found
					// there, control falls through to the final null.
					loadPlayer(uuid, true);

					for (Player player : this.players) {
						if (player.getUuid().equals(uuid)) {
							return player;
						}
					}
				} else {
					return null;
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// On an SQL error, if a connection check is enabled and reconnect succeeds, the whole
			// lookup is retried. Each retry needs another successful reconnect, so a failed
			// reconnect ends at null.
			if (getNetworkManagerBridge().getMySQL().hasConnectionCheck()) {
				if (getNetworkManagerBridge().getMySQL().reconnect()) {
					getNetworkManagerBridge().debug("Reconnected to MySQL Database");
					return getPlayer(uuid, sameThread);
				}
			}
		}
		return null;
	}

	/**
	 * Searches only players, not new_players. ONLINE mode matches names in any case; other modes
	 * need an exact match in the cache but accept any case after loading.
	 */
	public synchronized Player getPlayer(String name) {
		if (getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {
			for (Player player : this.players) {
				if (player.getRealName().equalsIgnoreCase(name)) {
					return player;
				}
			}

			// The name is converted to a UUID, that row is loaded, and the cache is searched by
			// name again. A stored username that differs from the requested one by more than case
			// gives null.
			UUID uuid = this.getConvertedUUID(name);
			if (uuid != null) {
				loadPlayer(uuid, true);
				for (Player player : this.players) {
					if (player.getRealName().equalsIgnoreCase(name)) {
						return player;
					}
				}
			}

		} else {
			for (Player player : this.players) {
				if (player.getRealName().equals(name)) {
					return player;
				}
			}
			UUID uuid = this.getConvertedUUID(name);
			if (uuid != null) {
				loadPlayer(uuid, true);
				for (Player player : this.players) {
					if (player.getRealName().equalsIgnoreCase(name)) {
						return player;
					}
				}
			}

		}
		return null;
	}

	public String getName(UUID uuid) {
		// A fixed UUID is reserved for the console and mapped to the name CONSOLE without any
		// lookup; getUUID does the reverse.
		if (uuid.equals(UUID.fromString("1a6b7d7c-f2a8-4763-a9a8-b762f309e84c"))) {
			return "CONSOLE";
		}
		Player player = getPlayer(uuid);
		return player != null ? player.getRealName() : null;
	}

	public UUID getUUID(String name) {
		// Any casing of CONSOLE gives the reserved UUID. Otherwise, on a hit, getPlayer(name) runs
		// twice, and each call does its own search.
		if (name.equalsIgnoreCase("CONSOLE")) {
			return UUID.fromString("1a6b7d7c-f2a8-4763-a9a8-b762f309e84c");
		}
		if (getPlayer(name) != null) {
			return getPlayer(name).getUuid();
		}
		return null;
	}

	public UUID getConvertedUUID(String playerName) {
		try {
			// A string that already parses as a UUID is returned as is, without checking the
			// database.
			return UUID.fromString(playerName);
		} catch (Exception e) {
			if (getNetworkManagerBridge().isPlayerOnline(playerName)) {
				return getNetworkManagerBridge().getPlayerUUID(playerName);
			}

			HashMap<String, UUID> uuidmap;
			
			// ONLINE mode compares with a plain =, leaving case handling to the column's
			// collation; other modes use a BINARY comparison, so Steve and steve differ.
			if(getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {
				uuidmap = getPlayerByNameCaseInsensitive(playerName);
			} else {
				uuidmap = getPlayerByName(playerName);
			}
			
			
			// Both helpers put at most one entry in the map, so the first value returned is the
			// only match.
			if (!uuidmap.isEmpty()) {
				for (Map.Entry<String, UUID> entry : uuidmap.entrySet()) {
					return entry.getValue();
				}
			}
			
			// In MIXED mode a player may be stored under the fetched UUID or under the offline
			// one, which is the name-based (MD5) UUID of "OfflinePlayer:" plus the name. The order
			// is: the fetched UUID if its row exists, then the offline UUID if its row exists,
			// then the fetched UUID; if the fetcher finds nothing, the offline UUID is returned.
			if (getNetworkManagerBridge().getServerMode() == ServerMode.MIXED) {
				UUID offlineuuid = UUID
						.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(Charsets.UTF_8));
				getNetworkManagerBridge().debug("Generated mixed mode offline UUID " + offlineuuid);
				getNetworkManagerBridge().debug("Begin UUID retrieval...");
				try {
					// UUIDFetcher.getUUID is called a second time to get the value after this null
					// check.
					if (UUIDFetcher.getUUID(playerName) != null) {
						UUID onlineuuid = UUIDFetcher.getUUID(playerName);
						getNetworkManagerBridge().debug("Retrieved UUID " + onlineuuid);
						Player onlineplayer = getPlayer(onlineuuid);
						if (onlineplayer != null) {
							getNetworkManagerBridge().debug("online UUID found in DB");
							return onlineuuid;
						}
						getNetworkManagerBridge().debug("online UUID not found in DB");
						Player offlineplayer = getPlayer(offlineuuid);
						if (offlineplayer != null) {
							getNetworkManagerBridge().debug("offline UUID found in DB, return offline");
							return offlineuuid;
						}
						getNetworkManagerBridge().debug("offline UUID not found in DB, return online");
						return onlineuuid;
					} else {
						getNetworkManagerBridge().debug(
								"Did not find online UUID for player name " + playerName + ", return offline");
						return offlineuuid;
					}
				} catch (Exception e1) {
					// Any fetch failure gives null rather than the offline UUID.
					e1.printStackTrace();
					return null;
				}
			} else if (getNetworkManagerBridge().getServerMode() == ServerMode.ONLINE) {
				getNetworkManagerBridge().debug("Begin UUID retrieval...");
				try {
					if (UUIDFetcher.getUUID(playerName) != null) {
						getNetworkManagerBridge().debug("Retrieved UUID " + UUIDFetcher.getUUID(playerName));
						return UUIDFetcher.getUUID(playerName);
					} else {
						return null;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					return null;
				}
			} else {
				// Any other mode returns the offline UUID directly; for Steve this is the
				// name-based UUID of the bytes of OfflinePlayer:Steve.
				UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + playerName).getBytes(Charsets.UTF_8));
				getNetworkManagerBridge().debug("Generated offline mode UUID " + uuid);
				return uuid;
			}
		}
	}

	/**
	 * Returns the live cache list, so changes made by callers or by reload show through it.
	 */
	public ArrayList<Player> getPlayers() {
		return this.players;
	}

	public ArrayList<Player> getNewPlayers() {
		return this.new_players;
	}

	/**
	 * Playtime of every cached player, keyed by the player's UUID string.
	 */
	public synchronized HashMap<String, Integer> getPlayTimeList() {
		// Includes only players already in the cache; if a UUID appears twice in the list, the
		// playtime of the later entry is kept.
		HashMap<String, Integer> playtimes = new HashMap<>();
		for (Player player : this.players) {
			playtimes.put(player.getUuid().toString(), player.getPlaytime());
		}
		return playtimes;
	}

	/**
	 * Updates an already-cached Player in place, so references held elsewhere see the new values.
	 * The getPlayer(uuid) check may itself load the row first; a UUID that is not in the database
	 * is ignored.
	 */
	public synchronized void reloadPlayer(UUID uuid) {
		if (getPlayer(uuid) != null) {
			try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
					.prepareStatement("SELECT uuid,username,nickname,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players WHERE uuid=?")) {
				ps.setString(1, uuid.toString());

				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						// Takes the existing object from the cache for each row instead of
						// creating a new one, so its identity is kept.
						Player player = getPlayer(uuid);
						player.setUsername(rs.getString("username"));
						player.setNickname(rs.getString("nickname"));
						player.setTagid(rs.getInt("tagid"));
						player.setIp(rs.getString("ip"));
						player.setCountry(rs.getString("country"));
						player.setVersion(rs.getInt("version"));
						player.setFirstlogin(rs.getLong("firstlogin"));
						player.setLastlogin(rs.getLong("lastlogin"));
						player.setLastlogout(rs.getLong("lastlogout"));
						player.setPlaytime(rs.getInt("playtime"));
						player.setOnlineState(rs.getBoolean("online"));
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes only to the database; a cached Player keeps its old tagid until reload or
	 * reloadPlayer.
	 */
	public synchronized void updatePlayerTagID(UUID uuid, Integer tagid) {
		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("UPDATE nm_players SET tagid=? WHERE uuid=?")) {
			ps.setInt(1, tagid);
			ps.setString(2, uuid.toString());
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets tagid to 0 for every row that carries the given tag; cached Player objects keep the old
	 * value until they are reloaded.
	 */
	public synchronized void resetTagIDByTagID(Integer tagid) {
		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("UPDATE nm_players SET tagid=? WHERE tagid=?")) {
			ps.setInt(1, 0);
			ps.setInt(2, tagid);
			ps.executeUpdate();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Rebuilds the cache from every row of nm_players. The list is cleared before the query, so an
	 * SQL error leaves it empty or partly filled.
	 */
	@Override
	public synchronized void reload() {
		this.players.clear();
		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT uuid,username,nickname,tagid,ip,country,version,firstlogin,lastlogin,lastlogout,online,playtime FROM nm_players")) {
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Player player = new Player(UUID.fromString(rs.getString("uuid")));
					player.setUsername(rs.getString("username"));
					player.setNickname(rs.getString("nickname"));
					player.setTagid(rs.getInt("tagid"));
					player.setIp(rs.getString("ip"));
					player.setCountry(rs.getString("country"));
					player.setVersion(rs.getInt("version"));
					player.setFirstlogin(rs.getLong("firstlogin"));
					player.setLastlogin(rs.getLong("lastlogin"));
					player.setLastlogout(rs.getLong("lastlogout"));
					player.setPlaytime(rs.getInt("playtime"));
					player.setOnlineState(rs.getBoolean("online"));
					this.players.add(player);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Matches a username with BINARY comparison, that is, exactly and case-sensitively. Returns an
	 * empty map when no row matches or on an SQL error, otherwise one entry from the stored
	 * username to its UUID.
	 */
	public HashMap<String, UUID> getPlayerByName(String name) {
		HashMap<String, UUID> uuidmap = new HashMap<String, UUID>();

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT uuid,username FROM nm_players WHERE BINARY username=?")) {
			ps.setString(1, name);

			// the result set is closed together with the statement
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				uuidmap.put(rs.getString("username"), UUID.fromString(rs.getString("uuid")));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		return uuidmap;
	}
	
	/**
	 * Works like getPlayerByName but compares with a plain =, so case handling follows the
	 * column's collation.
	 */
	public HashMap<String, UUID> getPlayerByNameCaseInsensitive(String name) {
		HashMap<String, UUID> uuidmap = new HashMap<String, UUID>();

		try (PreparedStatement ps = getNetworkManagerBridge().getMySQL()
				.prepareStatement("SELECT uuid,username FROM nm_players WHERE username=?")) {
			ps.setString(1, name);

			// the result set is closed together with the statement
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				uuidmap.put(rs.getString("username"), UUID.fromString(rs.getString("uuid")));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		return uuidmap;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}

}
