/*
 * Keeps a Redis link for a Bukkit plugin: a Jedis pool for publishing and a separate Jedis
 * connection subscribed to the "NetworkManager" channel. The constructor builds the pool and the
 * subscriber, starts the subscription on an async task, then schedules a repeating task whose
 * getConnection call rebuilds a closed pool or a lost subscription. Incoming messages are
 * space-separated commands: pings are answered on the same channel, ping replies are shown to the
 * console, and update messages from other servers reload the matching cache or permission data.
 * The pool, subscriber and isSubscribing flag are shared between scheduler tasks and subscriber
 * callbacks.
 */
package me.Pelvivex.NetworkManagerBridge.util.redis;

import java.sql.SQLException;
import java.util.UUID;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisConnectionException;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.CachedPermissions;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.util.Player;

import org.bukkit.Bukkit;

public class RedisConnection {

	private NetworkManagerBridge networkManagerBridge;
	private String ip;
	private int port;
	private String password;
	private int timeout = 2000;
	private JedisPool pool;
	private JedisPubSub subscriber;
	private Jedis jedis;
	/**
	 * True from the start of a subscribe attempt until onSubscribe, onUnsubscribe or a connection
	 * failure clears it; getConnection checks it so a second subscription is not started while one
	 * is pending.
	 */
	private boolean isSubscribing = false;
	private int taskId;

	public RedisConnection (NetworkManagerBridge networkManagerBridge, String ip, int port, String password) {
		this.networkManagerBridge = networkManagerBridge;
		this.ip = ip;
		this.port = port;
		this.password = password;
		setupPool();
		setupSubscriber();
		subscribeSubscriber();

		// Runs with no delay and then every 1200 ticks; the borrowed connection is closed at once,
		// because the work it is scheduled for is getConnection's pool and subscriber rebuilding.
		taskId = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(networkManagerBridge, () -> {
			Jedis jedis = getConnection();

			if (jedis != null) jedis.close();
		}, 0L, 1200L);
	}

	/**
	 * Sets up the Connection pool.
	 */
	private void setupPool() {
		final GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		// Each pooled connection is validated before it is handed out.
		config.setTestOnBorrow(true);
		// A null or empty password selects the pool constructor without authentication.
		if(password != null && !password.isEmpty()) {
			pool = new JedisPool(config, ip, port, timeout, password);
		}else {
			pool = new JedisPool(config, ip, port, timeout);
		}
	}

	/**
	 * Sets up the subscriber.
	 */
	private void setupSubscriber() {
		subscriber = new JedisPubSub() {
			@Override
			public void onMessage(final String channel, final String msg) {

				// Handled on an async task because the subscriber's own thread stays blocked
				// inside jedis.subscribe.
				Bukkit.getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
					String[] split = msg.split(" "); // [ping] <servername> <requester>

					if(split.length < 2){ return; }

					String first = split[0];
					if (first.equals("[ping]")){
						if(split.length < 3){ return; }
						String sender = split[2];

						// Publishing uses a pooled connection, since the subscribed connection
						// cannot issue other commands while subscribed.
						Jedis jedis = pool.getResource();
						// For example "[ping] lobby console" received on server "hub" publishes
						// "[pingreply] hub console", passing the requester through unchanged.
						jedis.publish("NetworkManager","[pingreply] " + getNetworkManagerBridge().getServerName() + " " + sender);
						jedis.close();
					} else if(first.equals("[pingreply]")){
						if(split.length < 3){ return; }
						String server = split[1];
						String sender = split[2];

						// Only replies whose requester token is "console" are shown.
						if(sender.equalsIgnoreCase("console")){
							getNetworkManagerBridge().msg(sender, "Received Redis ping from server "+server+".");
						}
					} else if (first.equals("[update]")){
						if(split.length < 3){ return; }
						String server = split[1];
						// Updates published by this same server are skipped, so a server does not
						// reload what it just announced.
						if(!server.equals(getNetworkManagerBridge().getServerName())){
							CachedValues cachedValues = (CachedValues) getNetworkManagerBridge().getCacheManager().getModule("Values");
							CachedPlayer cachedPlayer = (CachedPlayer) getNetworkManagerBridge().getCacheManager().getModule("Player");
							CachedPermissions cachedPermissions = getNetworkManagerBridge().getCacheManager().getCachedPermissions();
							CachedPunishment cachedPunishment = (CachedPunishment) getNetworkManagerBridge().getCacheManager().getModule("Punishments");
							// split[2] names what to reload; the permissionplayer, permissiongroup
							// and cachedplayer cases also read split[3], so they need a fourth
							// token, and a malformed UUID or group number throws inside this async
							// task.
							switch (split[2]){
								case "cachedvalues":
									try {
										// A failed reload is printed and the debug message is
										// still sent.
										cachedValues.reload();
									} catch (SQLException ex) {
										ex.printStackTrace();
									}
									getNetworkManagerBridge().debug(" §c|  §7Received Reload Values message from server " + server + ".");
									return;
								case "cachedpermissions":
									cachedPermissions.reload();
									getNetworkManagerBridge().debug("§c|  §7Received Reload Permissions message from server " + server + ".");
									return;
								case "cachedpunishments":
									cachedPunishment.reload();
									getNetworkManagerBridge().debug("§c|  §7Received Reload Punishments message from server " + server + ".");
									return;
								case "permissionplayer":
									UUID uuid = UUID.fromString(split[3]);
									Player player = cachedPlayer.getPlayer(uuid);
									getNetworkManagerBridge().getPermissionManager().reloadPlayer(uuid);
									getNetworkManagerBridge().debug(" §c|  §7Received Reload PermissionPlayer message from server " + server + " for player " + uuid.toString() +".");
									return;
								case "permissiongroup":
									// The group id only appears in the debug line; reloadGroups is
									// called without it.
									Integer groupid = Integer.parseInt(split[3]);
									getNetworkManagerBridge().getPermissionManager().reloadGroups();
									getNetworkManagerBridge().debug(" §c|  §7Received Reload PermissionGroup message from server " + server + " for group " + groupid + ".");
									return;
								case "cachedplayer":
									UUID playerUuid = UUID.fromString(split[3]);
									cachedPlayer.reloadPlayer(playerUuid);
									getNetworkManagerBridge().debug(" §c|  §7Received Reload CachedPlayer message from server " + server + " for player " + playerUuid.toString() +".");
									return;
								default:
									return;
							}
						}
					}
				});
			}

			@Override
			public void onSubscribe(final String channel, final int subscribedChannels) {
				// A confirmed subscription ends the pending state, letting getConnection check
				// isSubscribed again.
				isSubscribing = false;
			}
			@Override
			public void onUnsubscribe(final String channel, final int subscribedChannels) {
				isSubscribing = false;
			}
		};
	}

	/**
	 * Starts subscribing, if available.
	 */
	private void subscribeSubscriber() {
		try {
			// A dedicated connection outside the pool, since subscribe holds it for as long as the
			// subscription lasts.
			jedis = new Jedis(ip, port);
			if(password != null && !password.isEmpty()) {
				jedis.auth(password);
			}
			// Set before the async task is queued so a getConnection call in between does not
			// start another subscription.
			isSubscribing = true;
			Bukkit.getServer().getScheduler().runTaskAsynchronously(getNetworkManagerBridge(), () -> {
				try {
					if (subscriber != null && subscriber.isSubscribed()) {
						subscriber.unsubscribe();
					}
					setupSubscriber();
					// Blocks this async thread until the subscription is unsubscribed or the
					// connection drops.
					jedis.subscribe(subscriber, "NetworkManager");
				} catch (JedisConnectionException e) {
					isSubscribing = false;
					getNetworkManagerBridge().getLogger().warning("Redis connection failed: " + e.getMessage());
				} finally {
					if (jedis != null)
						jedis.close();
					subscriber = null;
					if (pool != null)
						pool.close();
				}
			});
		} catch (JedisConnectionException e) {
			isSubscribing = false;
			if (jedis != null)
				jedis.close();
			subscriber = null;
			if (pool != null)
				pool.close();
			getNetworkManagerBridge().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}
	}

	/**
	 * Gets the connection if available, null if not.
	 *
	 * @return Jedis object or null
	 */
	public Jedis getConnection() {
		// A closed pool is destroyed and replaced before anything is borrowed from it.
		if(pool == null || pool.isClosed()) {
			if(pool != null) pool.destroy();
			getNetworkManagerBridge().getLogger().info("Setting up Redis pool.");
			setupPool();
		}
		if(subscriber == null){
			getNetworkManagerBridge().getLogger().info("Setting up Redis subscriber.");
			setupSubscriber();
		}
		// Resubscribes only when not subscribed and no attempt is still pending.
		if(subscriber != null && !subscriber.isSubscribed() && !isSubscribing) {
			subscribeSubscriber();
		}
		Jedis jedis = null;
		try {
			jedis = pool.getResource();
		} catch (JedisConnectionException e) {
			// On failure the pool is closed and null is returned; the next call rebuilds the pool.
			if(jedis != null) jedis.close();
			if(pool != null) pool.close();
			getNetworkManagerBridge().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}
		return jedis;
	}

	/**
	 * Destroys the connection and cancels the runnable.
	 */
	public void destroy(){
		// Unsubscribing ends the blocking subscribe, whose finally block then closes the dedicated
		// connection.
		if (subscriber != null) subscriber.unsubscribe();
		if (pool != null) pool.close();
		// Cancelling the repeating task stops it from rebuilding the pool and subscription after
		// shutdown.
		Bukkit.getScheduler().cancelTask(taskId);
	}

	private NetworkManagerBridge getNetworkManagerBridge(){
		return networkManagerBridge;
	}

}
