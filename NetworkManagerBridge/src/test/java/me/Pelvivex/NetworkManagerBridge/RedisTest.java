/*
 * Runs the bridge on a server named lis22srv with Redis enabled and checks its traffic on the
 * NetworkManager channel from both sides. A JedisPubSub on its own thread records every message
 * into heard, and a separate Jedis publishes messages as if they came from other servers. start
 * seeds a player, a tag and a type 19 punishment, subscribes, starts the server, waits for the
 * cache and the listeners, then joins and ops Lis22. Checks go through until, which polls heard,
 * the caches or the server log, because every effect arrives asynchronously.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.redis.Redis;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Redis pub/sub on channel NetworkManager, with a server of its own named lis22srv. */
class RedisTest {

    /**
     * Fixed UUID of the test player Lis22, used for the nm_players row, the join and every
     * cachedplayer and permissionplayer message.
     */
    private static final UUID LIS22 = UUID.fromString("00000000-0000-0000-0022-000000000001");
    /**
     * Written by the subscriber thread and read by the test thread, hence a copy-on-write list; it
     * only grows, so a check with contains also matches messages from earlier tests.
     */
    private static final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records every message on the subscribed channel; the same instance is unsubscribed in stop,
     * which ends the blocking subscribe call.
     */
    private static final JedisPubSub listener = new JedisPubSub() {
        @Override
        public void onMessage(String channel, String message) {
            heard.add(message);
        }
    };
    /**
     * Set once in start and stopped in stop; the tests drive it through handle, mark and waitFor.
     */
    private static StandInServer server;
    private static Jedis publisher;

    @BeforeAll
    static void start() throws Exception {
        // Clears leftovers of an earlier run first, so the max report id in the first test and the
        // 'lis22 note' check in the last one only see rows from this run.
        deleteRows();
        BridgeServer.sql("REPLACE INTO nm_players (uuid, username, ip, firstlogin, lastlogin) VALUES (?, 'Lis22', '127.0.0.1', 1, 1)", LIS22.toString());
        BridgeServer.sql("INSERT INTO nm_tags (name, tag, server) VALUES ('lis22tag', '&b[L22]', 'all')");
        // Type 19 with end -1 and active 1 is the open report that the reports menu lists and the
        // first test closes.
        BridgeServer.sql("INSERT INTO nm_punishments (type, uuid, punisher, time, end, reason, active, server) VALUES (19, ?, ?, 1, -1, 'lis22 report', 1, 'lobby')", LIS22.toString(), LIS22.toString());
        // subscribe blocks until the listener is unsubscribed, so it needs its own thread; nothing
        // waits for the subscription to become active, which the first test covers by repeating
        // its ping.
        new Thread(() -> {
            try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
                jedis.subscribe(listener, "NetworkManager");
            }
        }).start();
        // Stops any shared server so this class can start its own with the Redis settings below.
        BridgeServer.stopShared();
        // The YAML block sets the server name that appears in pingreply and enables Redis on the
        // local default port 6379 with an empty password.
        server = BridgeServer.start(new File("target/redis-server"), 3306,
                "  servername: lis22srv\n  redis:\n    enabled: true\n    host: 127.0.0.1\n    port: 6379\n    password: ''\n");
        // Waits for the first cache pass and the listeners before any player joins or any message
        // is published.
        BridgeServer.awaitFirstCachePass();
        BridgeServer.awaitListeners();
        // A second connection, because a Redis connection that is subscribed cannot issue other
        // commands such as publish.
        publisher = new Jedis("127.0.0.1", 6379);
        server.handle("join Lis22 " + LIS22);
        server.handle("op Lis22");
    }

    @AfterAll
    static void stop() throws Exception {
        // Removes the seeded rows before the server stops; the Lis22 player row is left in place.
        deleteRows();
        server.stop();
        publisher.close();
        // Ends the blocking subscribe, so the subscriber thread leaves its try block, closes its
        // connection and exits.
        listener.unsubscribe();
    }

    private static void deleteRows() throws Exception {
        BridgeServer.sql("DELETE FROM nm_tags WHERE name = 'lis22tag'");
        BridgeServer.sql("DELETE FROM nm_values WHERE variable = 'lis22_value'");
        BridgeServer.sql("DELETE FROM nm_punishments WHERE reason IN ('lis22 report', 'lis22 note')");
    }

    /**
     * Polls condition every 50 ms for up to 10 s, then evaluates it once more for the assertion,
     * so a condition that turns true just after the deadline still passes; what names the failure.
     */
    private static void until(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            BridgeServer.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), what);
    }

    private static void publish(String message) {
        publisher.publish("NetworkManager", message);
    }

    @Test
    void answersPingsRunsItsCommandsAndPublishesItsUpdates() {
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        // Republishes the ping on every try, since the bridge may subscribe after the first
        // publish; the reply carries the configured name lis22srv and echoes the last word
        // lis22tester.
        until(() -> {
            publish("[ping] x lis22tester");
            BridgeServer.sleep(200);
            return heard.contains("[pingreply] lis22srv lis22tester");
        }, "no [pingreply]");

        // Marks the log position so the later waitFor calls only search what follows.
        int from = server.mark();
        // Addressed to another server name, so the bridge must not run tps; the assertNull below
        // checks that no TPS line followed.
        publish("[execute] lis22other tps");
        // Without arguments notifystaff answers with its usage line, which proves the command ran
        // on this server.
        publish("[execute] lis22srv notifystaff");
        assertNotNull(server.waitFor(from, "/notifystaff [server] [message]", 10000));
        publish("[execute] lis22srv notifystaff all lis22 executed");
        // The bridge republishes the staff note with its server id and every argument; the
        // expected text ends with a space after the last word.
        until(() -> heard.contains("[notifystaff] " + nmb.getServerId() + " all lis22 executed "), "command arguments lost");
        // Gives a tps run from the lis22other message time to appear before the 10 ms check that
        // it never did.
        BridgeServer.sleep(500);
        assertNull(server.waitFor(from, "TPS:", 10));

        String id = nmb.getServerId();
        NMPlayer player = (NMPlayer) nmb.getPlayer(LIS22);
        // Setting the nickname and announcing it should publish a cachedplayer nickname update,
        // checked in the loop at the end.
        player.setNickName("Nick22");
        player.notifyPlayerNicknameChange();
        server.handle("cmd console tags set Lis22 lis22tag");
        server.handle("cmd console notifystaff all lis22 hello");
        // The id of the seeded report as cached; getAsInt throws if the cache holds no such
        // report.
        int report = nmb.getCacheManager().getCachedPunishments().getPunishments().values().stream()
                .filter(p -> "lis22 report".equals(p.getReason())).mapToInt(p -> p.getId()).max().getAsInt();
        int shown = server.mark();
        server.handle("cmd Lis22 reportsgui");
        // String.valueOf turns a missed wait into the text null, so a missing item fails at
        // assertTrue rather than with a NullPointerException; the regex captures the slot of the
        // PAPER item named after the report id.
        Matcher slot = Pattern.compile("slot (\\d+): PAPER x1 name \"ID: " + report + "\"").matcher(String.valueOf(server.waitFor(shown, "\"ID: " + report + "\"", 10000)));
        assertTrue(slot.find());
        // Clicking the report closes it, which should publish cachedpunishments closereport with
        // its id.
        server.handle("click Lis22 " + slot.group(1));
        int tagId = nmb.getCacheManager().getCachedTags().getTag("lis22tag").getId();
        // Each of the four actions above must have reached Redis, prefixed with this server's id;
        // the order of publication is not checked.
        for (String message : new String[]{"[update] " + id + " cachedplayer " + LIS22 + " nickname Nick22", "[update] " + id + " cachedplayer " + LIS22 + " tag " + tagId,
                "[notifystaff] " + id + " all lis22 hello ", "[update] " + id + " cachedpunishments closereport " + report}) {
            until(() -> heard.contains(message), "not published: " + message);
        }
    }

    @Test
    void subscribesAgainAfterTheConnectionDrops() throws Exception {
        Redis redis = NetworkManagerBridge.getInstance().getRedis();
        // Reads the private field jedis of Redis by reflection and disconnects it, dropping the
        // connection the subscription runs on.
        Field subscription = Redis.class.getDeclaredField("jedis");
        subscription.setAccessible(true);
        ((Jedis) subscription.get(redis)).disconnect();
        BridgeServer.sleep(500);
        publish("[ping] x lis22dropped");
        BridgeServer.sleep(500);
        // After the drop the ping must go unanswered; a reply here would mean the subscription
        // survived.
        assertTrue(!heard.contains("[pingreply] lis22srv lis22dropped"), "still subscribed");
        // what the repeating task does once a minute
        until(() -> {
            // Each try closes the connection and publishes a fresh ping, until a reply shows the
            // bridge has subscribed again.
            redis.getConnection().close();
            publish("[ping] x lis22again");
            BridgeServer.sleep(200);
            return heard.contains("[pingreply] lis22srv lis22again");
        }, "not subscribed again");
    }

    @Test
    void lobbySelectorListsTheServersOfTheProxysHash() {
        int from = server.mark();
        server.handle("cmd Lis22 /lobbyselector");
        // Finds the slot of the BEACON item named lobby; clicking it must send a BungeeCord
        // Connect plugin message for Lis22 to the server lobby.
        Matcher slot = Pattern.compile("slot (\\d+): BEACON x1 name \"lobby\"").matcher(String.valueOf(server.waitFor(from, "name \"lobby\"", 10000)));
        assertTrue(slot.find());
        server.handle("click Lis22 " + slot.group(1));
        assertNotNull(server.waitFor(from, "BungeeCord via Lis22: Connect | lobby", 10000));
    }

    @Test
    void updatesFromOtherServersReloadWhatTheyName() throws Exception {
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        // Changes the database without the bridge knowing: a value, an inactive type 20 punishment
        // and a nickname, none of which the caches hold yet.
        BridgeServer.sql("REPLACE INTO nm_values (variable, value) VALUES ('lis22_value', 'on')");
        BridgeServer.sql("INSERT INTO nm_punishments (type, uuid, punisher, time, end, reason, active, server) VALUES (20, ?, ?, 1, 0, 'lis22 note', 0, 'lobby')", LIS22.toString(), LIS22.toString());
        BridgeServer.sql("UPDATE nm_players SET nickname = 'Reloaded22' WHERE uuid = ?", LIS22.toString());
        int from = server.mark();
        String update = "[update] lis22other ";
        // Each update comes from lis22other, so the bridge must reload the named cache; the
        // permission reloads only show up as log lines.
        for (String what : new String[]{"cachedvalues", "cachedpunishments", "permissiongroups", "permissionplayers", "permissionplayer " + LIS22, "cachedplayer " + LIS22}) {
            publish(update + what);
        }
        until(() -> "on".equals(nmb.getCacheManager().getCachedValues().getObject("lis22_value")), "values not reloaded");
        until(() -> nmb.getCacheManager().getCachedPunishments().getPunishments().values().stream().anyMatch(p -> "lis22 note".equals(p.getReason())), "punishments not reloaded");
        until(() -> "Reloaded22".equals(nmb.getPlayer(LIS22).getNickName()), "player not reloaded");
        assertNotNull(server.waitFor(from, "Reloaded all groups.", 10000));
        assertNotNull(server.waitFor(from, "Reloaded all players.", 10000));
        assertNotNull(server.waitFor(from, "Reloaded permissionplayer: " + LIS22, 10000));

        // A cachedplayer update with a nickname sets it directly; the word off clears it to an
        // empty string.
        publish(update + "cachedplayer " + LIS22 + " nickname Nick22b");
        until(() -> "Nick22b".equals(nmb.getPlayer(LIS22).getNickName()), "nickname not set");
        publish(update + "cachedplayer " + LIS22 + " nickname off");
        until(() -> "".equals(nmb.getPlayer(LIS22).getNickName()), "nickname not cleared");
        // Sent with this server's own id, so it must be ignored; checked at the end.
        publish("[update] " + nmb.getServerId() + " cachedplayer " + LIS22 + " nickname Own22");
        publish(update + "cachedplayer " + LIS22 + " tag 22");
        // Unknown UUID: the bridge must log that it failed to load the player.
        publish(update + "cachedplayer 99999999-0000-0000-0022-000000000000 nickname Ghost");
        // Waiting for the tag, published after Own22, assumes messages are handled in the order
        // sent, so by then Own22 would have been applied were it not ignored.
        until(() -> nmb.getPlayer(LIS22).getTagId() == 22, "tag not set");
        assertNotNull(server.waitFor(from, "Failed to load Player UUID: 99999999-0000-0000-0022-000000000000", 10000));
        assertNotEquals("Own22", nmb.getPlayer(LIS22).getNickName());
    }
}
