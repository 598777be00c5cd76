/*
 * Manages a Redis connection pool and a pub/sub subscription on the "NetworkManager" channel. The
 * constructor builds the pool, then starts a blocking subscribe on an async task using its own
 * separate connection. It also schedules a repeating task that calls getConnection and closes the
 * result, so a closed pool or a dropped subscriber is rebuilt. When the subscription ends for any
 * reason, the async task's finally block closes that connection, sets subscriber to null and
 * closes the pool. The next getConnection call then rebuilds both.
 */
package me.Pelvivex.NetworkManagerBridge.utils.redis;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisConnectionException;
import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;

public class Redis {

    private NetworkManagerBridge networkManagerBridge;

    private String ip;
    private int port;
    private String password;
    private String channel;
    /**
     * Passed to JedisPool as its timeout, in milliseconds.
     */
    private int timeout = 2000;

    private JedisPool pool;
    private JedisPubSub subscriber;
    private Jedis jedis;

    /**
     * Set to true just before the async subscribe is scheduled. It is cleared only when a
     * JedisConnectionException is caught.
     */
    public boolean isSubscribing = false;

    private int taskId;

    public Redis(NetworkManagerBridge networkManagerBridge, String ip, int port, String password) {
        this.networkManagerBridge = networkManagerBridge;
        this.ip = ip;
        this.port = port;
        this.password = password;
        this.channel = "NetworkManager";

        setupPool();
        setupSubscriber();
        subscribeSubscriber();
        // Period argument 60. Each run borrows a connection and returns it at once, which also
        // triggers the rebuild checks in getConnection.
        taskId = getNetworkManagerBridge().getScheduler().runRepeating(() -> {
            final Jedis jedis = getConnection();
            if (jedis != null) {
                jedis.close();
            }
        }, 60 * 1);
    }

    private void setupPool() {
        GenericObjectPoolConfig config = new GenericObjectPoolConfig();

        // Tells the pool to check a connection before handing it out.
        config.setTestOnBorrow(true);

        // A null or empty password selects the pool constructor without authentication.
        if (password != null && !password.isEmpty()) {
            pool = new JedisPool(config, ip, port, timeout, password);
        } else {
            pool = new JedisPool(config, ip, port, timeout);
        }
    }

    private void setupSubscriber() {
        subscriber = new NMPubSub(getNetworkManagerBridge(), this);
    }

    private void subscribeSubscriber() {
        try {
            // A separate connection outside the pool, because subscribe blocks the thread that
            // uses it until the subscription ends.
            jedis = new Jedis(ip, port);

            if (password != null && !password.isEmpty()) {
                jedis.auth(password);
            }

            isSubscribing = true;
            getNetworkManagerBridge().getScheduler().runAsync(() -> {
                try {
                    // Stops any earlier subscription, then builds a fresh listener before
                    // subscribing.
                    if (subscriber != null && subscriber.isSubscribed()) {
                        subscriber.unsubscribe();
                    }

                    setupSubscriber();
                    jedis.subscribe(subscriber, channel);
                } catch (JedisConnectionException e) {
                    isSubscribing = false;
                    getNetworkManagerBridge().getLogger().warning("Redis connection failed: " + e.getMessage());
                } finally {
                    if (jedis != null) {
                        jedis.close();
                    }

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

    /**
     * Returns a pooled connection, which the caller must close, or null if the pool cannot
     * connect. A null or closed pool is destroyed and replaced first.
     */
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
            jedis = pool.getResource();
        } catch (JedisConnectionException e) {
            if (pool != null) {
                pool.close();
            }

            getNetworkManagerBridge().getLogger().warning("Could not connect to your Redis server: " + e.getMessage());
        }

        return jedis;
    }

    /**
     * Unsubscribing makes the blocking subscribe return, and the async finally block then closes
     * its connection. The repeating task is stopped last.
     */
    public void destroy() {
        if (subscriber != null) {
            subscriber.unsubscribe();
        }

        if (pool != null) {
            pool.close();
        }

        getNetworkManagerBridge().getScheduler().stopRepeating(taskId);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * May return a pool that is already closed, until the next getConnection call replaces it.
     */
    public JedisPool getPool() {
        return pool;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
