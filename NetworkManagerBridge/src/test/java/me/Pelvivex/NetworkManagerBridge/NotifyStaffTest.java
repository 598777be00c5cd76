/*
 * Sends /notifystaff from the console and checks where it goes. The first test uses the shared
 * server: a GetServers answer from the proxy supplies the known server names, the message then
 * leaves as a plug-in message, an unknown name is rejected and a player is refused. The second
 * test subscribes to the NetworkManager Redis channel on a separate thread, then starts a server
 * with Redis enabled. It polls that subscription until the published message arrives.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /notifystaff from the console goes to the proxy as a plug-in message, or over Redis when Redis is on. */
class NotifyStaffTest {

    @Test
    void sendsToTheProxyForAKnownServer() throws Exception {
        StandInServer server = BridgeServer.ready();
        BridgeServer.addPlayer("Nora", 0);
        server.handle("join Nora");
        int from = server.mark();
        server.handle("cmd console notifystaff survival");
        // Without a message the usage line is printed, and the prefix placeholder in it must
        // already be replaced.
        assertFalse(await(from, "/notifystaff [server] [message]").contains("%pluginprefix%"));
        // The proxy's GetServers answer lists the server names, so survival passes below and
        // nowhere fails.
        server.handle("proxy BungeeCord GetServers \"lobby, survival\"");
        server.handle("cmd console notifystaff survival Grief at spawn");
        // The field between the tag and the target is not pinned; only the end of the message is
        // checked: target, text and a trailing space.
        assertTrue(await(from, "[plugin message] NetworkManager via server: [notifystaff] ").endsWith(" survival Grief at spawn "));
        await(from, "[console] Successfully sended a notify message to the staff members on survival server");
        server.handle("cmd console notifystaff nowhere Hello");
        await(from, "[console] The server nowhere does not exist.");
        // Only the console may send; a player gets a refusal.
        server.handle("cmd Nora /notifystaff all Hello");
        await(from, "[to Nora] You cannot perform this command as a player!");
    }

    @Test
    void publishesOnRedisWhenItIsOn() {
        BridgeServer.stopShared();
        List<String> published = new CopyOnWriteArrayList<>();
        // Messages arrive on the subscriber's thread, and the CopyOnWriteArrayList lets the test
        // thread read them while that thread adds.
        JedisPubSub subscriber = new JedisPubSub() {
            @Override
            public void onMessage(String channel, String message) {
                published.add(message);
            }
        };
        // subscribe blocks until unsubscribed, so it runs on its own thread.
        new Thread(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
                jedis.subscribe(subscriber, "NetworkManager");
            }
        }).start();
        // The YAML block turns Redis on for this server only, which runs in its own folder.
        StandInServer server = BridgeServer.start(new File("target/redis-server"), 3306,
                "  redis:\n    enabled: true\n    host: 127.0.0.1\n    port: 6379\n    password: ''\n");
        try {
            BridgeServer.awaitStart();
            int from = server.mark();
            server.handle("cmd console notifystaff all Restart soon");
            assertNotNull(server.waitFor(from, "Successfully sended a notify message to the staff members on all servers", 10000));
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to five seconds; the number between the tag and "all" may be any run of
            // digits.
            while (published.stream().noneMatch(m -> m.matches("\\[notifystaff] \\d+ all Restart soon ")) && System.currentTimeMillis() < end) {
                BridgeServer.sleep(50);
            }
            assertTrue(published.stream().anyMatch(m -> m.matches("\\[notifystaff] \\d+ all Restart soon ")), published.toString());
        } finally {
            // Unsubscribing ends the blocking subscribe, so the thread closes its connection.
            subscriber.unsubscribe();
            server.stop();
        }
    }
}
