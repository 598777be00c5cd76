/*
 * Listens on a Redis pub/sub subscription and acts on space-separated text messages. It answers
 * pings, runs console commands addressed to this server, and refreshes cached values, punishments,
 * permissions and player data when another server announces an update. Each message is handled in
 * an async task from the plugin's scheduler, and only messages on the Redis helper's channel are
 * processed. The first token picks the action, the second names a server, and the third is a
 * sender, a command or an update kind. Both subscribe and unsubscribe callbacks clear the helper's
 * isSubscribing flag.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.redis;

import com.google.common.base.Joiner;

import java.sql.SQLException;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPunishment;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedValues;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

public class NMPubSub extends JedisPubSub {

	private final NetworkManagerBridge networkManagerBridge;
	private final Redis redis;

	NMPubSub(NetworkManagerBridge networkManagerBridge, Redis redis) {
		this.networkManagerBridge = networkManagerBridge;
		this.redis = redis;
	}

	@Override
	public void onMessage(String channel, String msg) {
		// Handling runs as a scheduler task rather than inline in this callback, so the channel
		// check below also happens inside that task.
		getNetworkManagerBridge().getScheduler().runAsync(() -> {
			if (!channel.equals(getRedis().getChannel())) return;
			String[] split = msg.split(" ");
			getNetworkManagerBridge().debug(Joiner.on(" ").join(split));
			// Messages with fewer than two tokens are dropped, and every branch below also needs a
			// third token.
			if (split.length >= 2) {
				String first = split[0];
				// A reply carries this server's name and the original sender, so "[ping] x
				// console" publishes "[pingreply] <serverName> console" on the "NetworkManager"
				// channel.
				if (first.equals("[ping]") && split.length >= 3) {
					String sender = split[2];
					// The pooled connection is handed back with close() once the reply is
					// published.
					Jedis jedis = getRedis().getPool().getResource();
					jedis.publish("NetworkManager", "[pingreply] " + this.getNetworkManagerBridge().getServerName() + " " + sender);
					jedis.close();
				} else if (first.equals("[pingreply]") && split.length >= 3) {
					String server = split[1];
					String sender = split[2];
					// Only replies to pings sent from the console are logged.
					if (sender.equalsIgnoreCase("console"))
						getNetworkManagerBridge().debug("§c| §7Received Redis ping from server " + server + ".");
				} else if (first.equals("[execute]") && split.length >= 3) {
					String server = split[1];
					if (!server.equals(getNetworkManagerBridge().getServerName())) return;
					// A split limit of 3 keeps the spaces inside the command, so "[execute] lobby
					// say hi all" gives "say hi all".
					String command = msg.split(" ", 3)[2];
					// Commands must be dispatched on the main thread
					getNetworkManagerBridge().runTaskLater(() -> getNetworkManagerBridge().getServer().dispatchCommand(getNetworkManagerBridge().getServer().getConsoleSender(), command), 0);
				} else if (first.equals("[update]") && split.length >= 3) {
					String server = split[1];
					// An update stamped with this server's id is skipped, so a server does not
					// reload on its own announcement.
					if (server.equals(getNetworkManagerBridge().getServerId())) return;
					NMCachedValues cachedValues = (NMCachedValues) getNetworkManagerBridge().getCacheManager().getCachedValues();
					NMCachedPlayer cachedPlayer = (NMCachedPlayer) getNetworkManagerBridge().getCacheManager().getCachedPlayer();
					NMCachedPunishment cachedPunishment = (NMCachedPunishment) getNetworkManagerBridge().getCacheManager().getCachedPunishments();
					// The third token selects what to refresh. If a reload throws SQLException,
					// the stack trace is printed and the message is still logged.
					switch (split[2]) {
						case "cachedvalues":
							try {
								cachedValues.reload();
							} catch (SQLException ex) {
								ex.printStackTrace();
							}
							getNetworkManagerBridge().debug(" §c|  §7Received Reload Values message from server " + server + ".");
							return;
						case "cachedpermissions":
							getNetworkManagerBridge().debug("§c|  §7Received Reload Permissions message from server " + server + ".");
							return;
						case "cachedpunishments":
							try {
								cachedPunishment.reload();
							} catch (SQLException ex) {
								ex.printStackTrace();
							}
							getNetworkManagerBridge().debug("§c|  §7Received Reload Punishments message from server " + server + ".");
							return;
						case "permissiongroup":

							break;
						case "permissiongroups":
							getNetworkManagerBridge().getPermissionManager().reloadGroups();
							getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded all groups.");
							break;
						case "permissionplayer":
							// A fourth token holding a UUID string is required. If it is missing
							// or malformed, an exception ends this task.
							UUID uuid = UUID.fromString(split[3]);
							getNetworkManagerBridge().getPermissionManager().reloadPlayer(uuid);
							getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded permissionplayer: " + uuid);
							break;
						case "permissionplayers":
							getNetworkManagerBridge().getPermissionManager().reloadPlayers();
							getNetworkManagerBridge().getLogger().info("[NetworkManager] Reloaded all players.");
							break;
						case "cachedplayer":
							UUID playerUUID = UUID.fromString(split[3]);
							// Exactly six tokens with "nickname" or "tag" update one field in
							// place, and any other shape falls through to a full player reload.
							// For example, "[update] s1 cachedplayer <uuid> nickname off" stores
							// an empty nickname.
							if (split.length == 6) {
								if (split[4].equals("nickname")) {
									String nickname = split[5];
									if (nickname.equalsIgnoreCase("off")) nickname = "";
									cachedPlayer.getPlayer(playerUUID, true).setNickName(nickname);
									getNetworkManagerBridge().debug(" §c|  (Redis) §7Received Update Player Nickname message from server " + server + " for player " + playerUUID.toString() + " : " + nickname + ".");
									break;
								} else if (split[4].equalsIgnoreCase("tag")) {
									getNetworkManagerBridge().debug("&c|  (Redis) &7Received a Player tag reload notification: " + msg);
									// A non-numeric tag makes parseInt throw, which ends the task
									// before the cached player is touched.
									Integer tagId = Integer.parseInt(split[5]);
									cachedPlayer.getPlayer(playerUUID, true).setTagid(tagId);
									return;
								}
							}
							cachedPlayer.reloadPlayer(playerUUID);
							getNetworkManagerBridge().debug("&c|  (Redis) &7Received Reload Player message from server " + server + " for player " + playerUUID.toString() + ".");
							break;
					}
				}
			}
		}, false);
	}

	@Override public void onSubscribe(String channel, int subscribedChannels) {
		getRedis().isSubscribing = false;
	}

	@Override public void onUnsubscribe(String channel, int subscribedChannels) {
		getRedis().isSubscribing = false;
	}

	private Redis getRedis() {
		return redis;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
