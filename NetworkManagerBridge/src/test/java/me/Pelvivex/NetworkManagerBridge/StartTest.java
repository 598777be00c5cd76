/*
 * Each test stops the shared server and starts a private one in its own directory under target,
 * passing the MySQL port. On port 3306 the plugin must start, write settings.yml, finish its first
 * cache pass, serve a joining player and the tps command, and clear its instance on stop. On port
 * 1, where no MySQL answers, it must log the connection issue and stay without cache manager and
 * commands.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start on the stand-in server, the first cache pass, a player, the stop; and the start without MySQL. */
class StartTest {

    @Test
    void startsServesAPlayerAndStops() {
        BridgeServer.stopShared();
        StandInServer server = BridgeServer.start(new File("target/start-server"), 3306);
        try {
            assertNotNull(server.waitFor("Started NetworkManagerBridge", 10000));
            BridgeServer.awaitFirstCachePass();
            assertTrue(new File("target/start-server/plugins/NetworkManagerBridge/settings.yml").isFile());
            int from = server.mark();
            server.handle("join Steve");
            server.handle("cmd console tps");
            assertNotNull(server.waitFor(from, "TPS:", 10000));
            assertNotNull(server.waitFor(from, "Steve joined the game", 10000));
        } finally {
            server.stop();
        }
        // Checked after stop, searching the log the stopped server kept.
        assertNotNull(server.waitFor("Disabling Extensions", 1000));
        assertNull(NetworkManagerBridge.getInstance());
    }

    @Test
    void staysIdleWhenMySQLIsUnreachable() {
        BridgeServer.stopShared();
        // Port 1 makes the MySQL connection fail.
        StandInServer server = BridgeServer.start(new File("target/nomysql-server"), 1);
        try {
            assertNotNull(server.waitFor("There was an issue while connecting to the MySQL Server", 10000));
            // Waits a little longer, then checks with a 10 ms wait that the start message never
            // came.
            BridgeServer.sleep(500);
            assertNull(server.waitFor("Started NetworkManagerBridge", 10));
            assertNull(NetworkManagerBridge.getInstance().getCacheManager());
            assertTrue(server.handle("cmd console tps").stream().anyMatch(l -> l.contains("Unknown command")));
        } finally {
            server.stop();
        }
    }
}
