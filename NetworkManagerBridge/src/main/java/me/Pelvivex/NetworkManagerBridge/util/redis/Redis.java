/*
 * Keeps a Redis connection pool and a pub/sub subscriber on one channel alive for a Bukkit plugin.
 * The constructor builds the pool, starts the subscriber on an async task, and schedules a
 * repeating sync task that calls getConnection and closes the result, so a closed pool or a lost
 * subscriber is rebuilt about once a minute. getConnection is where repair happens: it recreates
 * the pool if it is closed and restarts the subscriber when none is running, with isSubscribing
 * keeping a second start from overlapping the first. destroy unsubscribes, closes the pool and
 * cancels the repeating task.
 */
package me.Pelvivex.NetworkManagerBridge.util.redis;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisConnectionException;
import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;

import org.bukkit.Bukkit;

public class Redis {
	
	private NetworkManagerBridge networkManager;
	
	private String ip, password, channel;
	/**
	 * Milliseconds, as passed to JedisPool for connect and read timeouts.
	 */
	private int port, timeout = 2000;

	private JedisPool pool;
	private JedisPubSub subscriber;
	private Jedis jedis;
	
	private boolean isSubscribing = false;
	
	private Integer taskId;
	
	public Redis(NetworkManagerBridge networkManager, String ip, int port, String password) {
		this.networkManager = networkManager;
		
		this.ip = ip;
		this.port = port;
		
		this.password = password;
		
		this.channel = "NetworkManager";
		
		setupPool();
		subscribeSubscriber();
		
		// Waits 20 ticks, then repeats every 1200 ticks; at 20 ticks per second that is one
		// second, then once a minute.
		this.taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(getNetworkManager(), () -> {
			Jedis jedis = getConnection();
			
			if (jedis != null) {
				jedis.close();
			}
			
		}, 20L, (20L * 60L));
		
	}
	
	/*
	 * Setup the redis pool.
	 */
	@SuppressWarnings("resource")
	private void setupPool() {
		GenericObjectPoolConfig config = new GenericObjectPoolConfig();
		// Each borrowed connection is tested before it is handed out, and no more than 12 exist at
		// once.
		config.setTestOnBorrow(true);
		config.setMaxTotal(12);

		// A null or empty password builds a pool that sends no AUTH.
		if (password != null && !password.isEmpty()) {
			this.pool = new JedisPool(config, ip, port, timeout, password);
		} else {
			this.pool = new JedisPool(config, ip, port, timeout);
		}
		
	}

	/*
	 * Setup the Subscriber for later use.
	 */
	private void setupSubscriber() {
		this.subscriber = new NMPubSub(getNetworkManager(), this);

		// subscribe blocks this thread until the subscriber unsubscribes; try-with-resources then
		// returns the connection to the pool.
		try (Jedis j = pool.getResource()) {
			j.subscribe(subscriber, this.channel);
		} catch (JedisConnectionException ex) {
			ex.printStackTrace();
		}

	}

	/*
	 * Subscribe the subscriber to the channel.
	 */
	@SuppressWarnings("resource")
	private void subscribeSubscriber() {
		try {
			this.jedis = new Jedis(ip, port);

			if (password != null && !password.isEmpty()) {
				jedis.auth(password);
			}

			// Set before the task is scheduled, so a getConnection call in the meantime does not
			// start a second subscriber.
			isSubscribing = true;
			// Jedis subscribe blocks until the subscriber unsubscribes, so it runs off the main
			// thread. However it ends, the finally block closes the pool, clears the subscriber
			// and isSubscribing, so the next getConnection builds both and subscribes again.
			Bukkit.getScheduler().runTaskAsynchronously(getNetworkManager(), () -> {
				try {
					if (this.subscriber != null) {
						if (this.subscriber.isSubscribed()) {
							this.subscriber.unsubscribe();
						}
					}

					setupSubscriber();
				} catch (JedisConnectionException e) {
					isSubscribing = false;

					getNetworkManager().getLogger().warning("Redis connection failed: " + e.getMessage());
				} finally {
					if (jedis != null) {
						jedis.close();
					}

					this.subscriber = null;
					isSubscribing = false;

					if (pool != null) {
						pool.close();
					}
				}
			});
		} catch (JedisConnectionException e) {
			isSubscribing = false;
			
			if (jedis != null) {
				jedis.close();
			}

			this.subscriber = null;

			if (pool != null) {
				pool.close();
			}

			getNetworkManager().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}

	}

	/*
	 * Get a connection from the pool.
	 */
	public Jedis getConnection() {
		// A pool closed by an ended subscription or a failed borrow is destroyed and replaced
		// here.
		if (pool == null || pool.isClosed()) {

			if (pool != null) {
				pool.destroy();
			}

			getNetworkManager().getLogger().info("Setting up Redis pool.");
			setupPool();
		}

		// The blocking subscribe runs off this thread, and only when none is starting already.
		if (this.subscriber == null && !isSubscribing) {
			getNetworkManager().getLogger().info("Setting up Redis subscriber.");
			subscribeSubscriber();
		}

		// Covers a subscriber object that still exists but no longer holds a subscription.
		if (this.subscriber != null) {
			if (!this.subscriber.isSubscribed()) {
				if (!isSubscribing) {
					subscribeSubscriber();
				}
			}
		}

		Jedis jedis = null;

		try {
			// On failure the pool is closed and null is returned, so callers must check for null;
			// the next call rebuilds the pool.
			jedis = pool.getResource();		
		} catch (JedisConnectionException e) {
			if (pool != null) {
				pool.close();
			}

			getNetworkManager().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
		}

		return jedis;
	}

	/*
	 * Destroy the Redis connection.
	 */
	public void destroy() {
		// Unsubscribing ends the blocking subscribe, whose finally block also closes the pool.
		if (this.subscriber != null) {
			this.subscriber.unsubscribe();
		}

		if (pool != null) {
			pool.close();
		}
		
		Bukkit.getScheduler().cancelTask(taskId);
	}

	public String getChannel() {
		return this.channel;
	}

	private NetworkManagerBridge getNetworkManager() {
		return this.networkManager;
	}

}
