/*
 * Keeps a Redis connection pool and one pub/sub subscription on the channel "NetworkManager", and
 * rebuilds both when needed. The constructor builds the pool and starts a background subscribe
 * that blocks until the subscription ends. When it ends, the subscriber is cleared and the pool is
 * closed. A repeating task calls getConnection, which rebuilds a closed pool and restarts the
 * subscription when none is running or starting.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.redis;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class Redis {

	/**
	 * Set to true before the background subscribe starts, and back to false only when a connection
	 * failure is caught; getConnection reads it so it does not start a second subscribe.
	 */
	public boolean isSubscribing = false;

	private final NetworkManagerBridge networkManagerBridge;
	private final String ip;
	private final int port;
	private final String password;
	private final String channel;
	private final int timeout = 2000;

	private JedisPool pool;
	private JedisPubSub subscriber;
	private Jedis jedis;

	private final int taskId;

	public Redis(NetworkManagerBridge networkManagerBridge, String ip, int port, String password) {
		this.networkManagerBridge = networkManagerBridge;
		this.ip = ip;
		this.port = port;
		this.password = password;
		this.channel = "NetworkManager";
		setupPool();
		setupSubscriber();
		subscribeSubscriber();
		// Borrowing a connection on a schedule runs getConnection's recovery checks even when
		// nothing else uses Redis; closing it at once returns it to the pool.
		this.taskId = getNetworkManagerBridge().getScheduler().runRepeating(() -> {
			Jedis jedis = getConnection();
			if (jedis != null) {
				jedis.close();
			}
		}, 60);
	}

	private void setupPool() {
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		// Each connection is tested before the pool hands it out.
		config.setTestOnBorrow(true);
		if (password != null && !password.isEmpty())
			pool = new JedisPool(config, ip, port, timeout, password);
		else
			pool = new JedisPool(config, ip, port, timeout);
	}

	private void setupSubscriber() {
		subscriber = new NMPubSub(getNetworkManagerBridge(), this);
	}

	private void subscribeSubscriber() {
		try {
			// The subscription gets its own connection outside the pool, because subscribe ties up
			// that connection.
			jedis = new Jedis(ip, port);
			if (password != null && !password.isEmpty())
				jedis.auth(password);
			isSubscribing = true;
			getNetworkManagerBridge().getScheduler().runAsync(() -> {
				try {

					if (subscriber != null && subscriber.isSubscribed())
						subscriber.unsubscribe();

					setupSubscriber();
					// Blocks this background thread until the subscription ends.
					jedis.subscribe(subscriber, channel);

				} catch (JedisConnectionException ex) {
					isSubscribing = false;
					getNetworkManagerBridge().getLogger().warning("Redis connection failed: " + ex.getMessage());
				} finally {
					if (jedis != null) {
						jedis.close();
					}
					// Clearing the subscriber and closing the pool let the next getConnection call
					// rebuild both.
					subscriber = null;
					if (pool != null) {
						pool.close();
					}
				}
			}, false);
		} catch (JedisConnectionException e) {
			isSubscribing = false;
			if (jedis != null) {
				jedis.close();
			}

			subscriber = null;
			if (pool != null) {
				pool.close();
			}
			getNetworkManagerBridge().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}
	}

	public Jedis getConnection() {
		if (pool == null || pool.isClosed()) {

			if (pool != null) {
				pool.destroy();
			}
			getNetworkManagerBridge().getLogger().info("Setting up Redis pool.");
			setupPool();
		}


		// A dropped subscription is subscribed again, unless a subscribe is starting already.
		if (subscriber == null && !isSubscribing) {
			getNetworkManagerBridge().getLogger().info("Setting up Redis subscriber.");
			subscribeSubscriber();
		}

		Jedis jedis = null;
		try {
			// On a connection failure the pool is closed and null is returned, so callers must
			// check for null.
			jedis = pool.getResource();
		} catch (JedisConnectionException e) {
			if (pool != null) {
				pool.close();
			}
			getNetworkManagerBridge().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}
		return jedis;
	}

	public void destroy() {
		if (subscriber != null) {
			subscriber.unsubscribe();
		}
		if (pool != null) {
			pool.close();
			pool.destroy();
		}
		getNetworkManagerBridge().getScheduler().stopRepeating(taskId);
	}

	public String getChannel() {
		return channel;
	}

	public JedisPool getPool() {
		return pool;
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}

}
