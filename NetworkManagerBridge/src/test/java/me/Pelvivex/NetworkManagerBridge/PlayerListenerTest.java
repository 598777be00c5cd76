/*
 * Runs one server in its own folder with proxy-only mode and custom join, first-join and leave
 * messages. It keeps the tags table write-locked during startup so that the first cache pass
 * blocks, and checks that a join in that window is kicked. It then adds the player's row and
 * checks the first-join, leave and plain join broadcasts. It forces the update checker's fields to
 * show the update notice, and checks that an unknown player is refused from an address that is not
 * allowed and let in from one that is. Every database change is undone in finally.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.UpdateChecker;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/** Login, join and quit on a server of its own with join messages and proxy-only mode on. */
class PlayerListenerTest {

    private static final String LIS19 = "00000000-0000-0000-0019-000000000001";

    /**
     * Fails, naming the missing text, when no line from the mark on contains it within ten
     * seconds.
     */
    private static void await(StandInServer server, int from, String text) {
        assertNotNull(server.waitFor(from, text, 10000), "no line containing '" + text + "'");
    }

    @Test
    void kicksUntilTheFirstCachePassThenLoadsGreetsAndGuards() throws Exception {
        // Deleting both UUIDs first makes Lis19 a first join and Lis19x unknown, even after an
        // interrupted run.
        BridgeServer.sql("DELETE FROM nm_players WHERE uuid IN (?, '00000000-0000-0000-0019-000000000002')", LIS19);
        BridgeServer.sql("INSERT INTO nm_tags (name, tag, server) VALUES ('lis19tag', '&6[L19]', 'all')");
        BridgeServer.sql("UPDATE nm_values SET value = '1' WHERE variable = 'module_proxy_only'");
        BridgeServer.sql("UPDATE nm_values SET value = '127.0.0.1, 10.0.0.7' WHERE variable = 'setting_proxy_only_allowed_ips'");
        BridgeServer.stopShared();
        StandInServer server = null;
        try {
            // The first cache pass waits on the locked tags table, so the caches are not started yet.
            try (Connection lock = BridgeServer.db(); Statement statement = lock.createStatement()) {
                // The lock lasts as long as this connection, which try-with-resources closes after
                // the kick. The first cache pass stays blocked until then, and a join in that
                // window gets "Server is starting...".
                statement.execute("LOCK TABLES nm_tags WRITE");
                server = BridgeServer.start(new File("target/join-server"), 3306, "  servername: lobby\n"
                        + "  firstjoinmessage: '&eWelcome %username% (%nickname%) %tag% %version% %world% %date%%newline%line two'\n"
                        + "  joinmessage: '&e%username% is back'\n  leavemessage: '&e%nickname% left %tag%'\n");
                await(server, 0, "Started NetworkManagerBridge");
                // Waits for the listeners, so the kick comes from them.
                BridgeServer.awaitListeners();
                server.handle("join Lis19 " + LIS19);
                await(server, 0, "[kick Lis19] Server is starting...");
            }
            BridgeServer.awaitFirstCachePass();
            // The tag id is assigned by the table, so it is read back by name before being stored
            // on the player.
            Object tagId = BridgeServer.column("SELECT MAX(id) FROM nm_tags WHERE name = 'lis19tag'").get(0);
            // Nickname and tag fill %nickname% and %tag%, and version 340 is expected in the
            // message as 1.12.2.
            BridgeServer.sql("INSERT INTO nm_players (uuid, username, nickname, tagid, ip, version, firstlogin, lastlogin) VALUES (?, 'Lis19', 'Nick19', ?, '127.0.0.1', 340, 1, 1)", LIS19, tagId);
            int from = server.mark();
            server.handle("join Lis19 " + LIS19);
            // %date% is checked against today's date in dd-MM-yyyy, and %newline% splits the
            // message into a second broadcast.
            await(server, from, "[broadcast] Welcome Lis19 (Nick19) [L19] 1.12.2 world " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
            await(server, from, "[broadcast] line two");
            server.handle("quit Lis19");
            await(server, from, "[broadcast] Nick19 left [L19]");

            UpdateChecker checker = NetworkManagerBridge.getInstance().getUpdateChecker();
            // Reflection sets the checker's private fields, so the next join sees an update to 9.9
            // as available.
            Field available = UpdateChecker.class.getDeclaredField("updateAvailable");
            Field latest = UpdateChecker.class.getDeclaredField("latestVersion");
            available.setAccessible(true);
            latest.setAccessible(true);
            available.set(checker, true);
            latest.set(checker, "9.9");
            server.handle("join Lis19 " + LIS19);
            // A player who already has a row gets the plain join message, not the first-join one.
            await(server, from, "[broadcast] Lis19 is back");
            await(server, from, "[to Lis19] |  A new version of NetworkManagerBridge has been released!");
            await(server, from, "Latest version: 9.9");

            // A player the proxy has never seen, straight from an address not allowed.
            server.handle("join Lis19x 00000000-0000-0000-0019-000000000002 10.0.0.9");
            await(server, from, "Please join through the network proxy.");
            // An unknown player from an allowed address gets through and is greeted with the
            // first-join message.
            server.handle("join Steve 5627dd98-e6be-3c21-b8a8-e92344183641 10.0.0.7");
            await(server, from, "[broadcast] Welcome Steve");
        } finally {
            if (server != null) {
                server.stop();
            }
            // The settings are restored even after a failure, so later servers start without
            // proxy-only mode.
            BridgeServer.sql("UPDATE nm_values SET value = '0' WHERE variable = 'module_proxy_only'");
            BridgeServer.sql("UPDATE nm_values SET value = '127.0.0.1' WHERE variable = 'setting_proxy_only_allowed_ips'");
            BridgeServer.sql("DELETE FROM nm_tags WHERE name = 'lis19tag'");
            BridgeServer.sql("DELETE FROM nm_players WHERE uuid IN (?, '00000000-0000-0000-0019-000000000002')", LIS19);
        }
    }
}
