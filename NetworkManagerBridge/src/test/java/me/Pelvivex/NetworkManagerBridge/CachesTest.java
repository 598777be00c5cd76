/*
 * Integration tests of the bridge's caches against the shared server and the live database. The
 * first test inserts one row per cached table, runs the reload command and checks that each module
 * holds its row. It then updates and deletes rows and calls forceReload to see the change and the
 * removals. The second test checks that a player load for an unknown UUID completes with null,
 * that getPlayer waits out a table lock to return an uncached row, and that a fresh server cache
 * yields no lobby. deleteRows clears the marked rows before the first test and after each test.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import bolts.Task;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.NMCacheManager;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.modules.NMCachedServers;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Each cache module takes up the rows written after the first pass on a forced reload, and a later change on the next. */
class CachesTest {

    /**
     * Fixed UUID, so deleteRows can remove this test's player, punishment and ticket rows even
     * after a failed run.
     */
    private static final UUID PLAYER = UUID.fromString("0c0c0c0c-0000-4000-8000-00000000ca01");

    @Test
    void forcedReloadLoadsEveryModuleAndPicksUpAChange() throws Exception {
        // Clears rows left by an interrupted earlier run, so the absence check below holds.
        deleteRows();
        StandInServer server = BridgeServer.get();
        NMCacheManager caches = NetworkManagerBridge.getInstance().getCacheManager();
        // Proves the variable is absent before the insert, so the later hit can only come from the
        // reload.
        assertNull(caches.getCachedValues().getObject("cachestest_value"));

        BridgeServer.sql("INSERT INTO nm_values (variable, value) VALUES ('cachestest_value', 'one')");
        BridgeServer.sql("INSERT INTO nm_punishments (type, uuid, punisher, time, reason) VALUES (2, ?, ?, 1, 'cachestest punishment')",
                PLAYER.toString(), PLAYER.toString());
        BridgeServer.sql("INSERT INTO nm_players (uuid, username) VALUES (?, 'CachesTester')", PLAYER.toString());
        BridgeServer.sql("INSERT INTO nm_language_messages (language_id, variable, message) VALUES (1, 'cachestest_message', 'cached text')");
        BridgeServer.sql("INSERT INTO nm_permissions_groups (name) VALUES ('cachestestgroup')");
        BridgeServer.sql("INSERT INTO nm_servers (servername, ip, port, islobby) VALUES ('cachestest', '127.0.0.1', 25599, 1)");
        BridgeServer.sql("INSERT INTO nm_tickets_tickets (creator, title, message) VALUES (?, 'cachestest ticket', 'help')", PLAYER.toString());
        BridgeServer.sql("INSERT INTO nm_tags (name, tag) VALUES ('cachestesttag', '&7[CT]')");
        // Ids are generated by the database, so they are read back by the unique reason and title
        // to key the cache lookups below.
        int punishment = ((Number) BridgeServer.column("SELECT id FROM nm_punishments WHERE reason='cachestest punishment'").get(0)).intValue();
        int ticket = ((Number) BridgeServer.column("SELECT id FROM nm_tickets_tickets WHERE title='cachestest ticket'").get(0)).intValue();

        // The command's output must contain a line with "Reloaded". The caches may fill later, so
        // the tag cache is polled before the other checks.
        assertTrue(server.handle("cmd console networkmanagerbridge reload").stream().anyMatch(l -> l.contains("Reloaded")));
        // awaitTrue never fails by itself on timeout, so the assertions that follow are what
        // report a module that did not load.
        awaitTrue(() -> caches.getCachedTags().getTag("cachestesttag") != null);
        assertEquals("one", caches.getCachedValues().getString("cachestest_value"));
        // Checks that the command map holds ticketsgui after the reload.
        assertNotNull(server.getCommandMap().getCommand("ticketsgui"));
        assertEquals("cachestest punishment", caches.getCachedPunishments().getPunishment(punishment).getReason());
        assertEquals("CachesTester", caches.getCachedPlayer().getPlayers().get(PLAYER).getUserName());
        assertEquals("cached text", caches.getCachedLanguages().getMessage(1, "cachestest_message"));
        assertNotNull(caches.getCachedPermissions().getGroup("cachestestgroup"));
        assertEquals(25599, caches.getCachedServers().getServer("cachestest").getPort());
        assertEquals("cachestest ticket", caches.getCachedTickets().getTickets().get(ticket).getTitle());
        assertEquals("&7[CT]", caches.getCachedTags().getTag("cachestesttag").getTag());

        BridgeServer.sql("UPDATE nm_values SET value='two' WHERE variable='cachestest_value'");
        caches.forceReload();
        // The new value is polled for up to ten seconds, since forceReload may return before the
        // values cache changes.
        awaitTrue(() -> "two".equals(caches.getCachedValues().getString("cachestest_value")));
        assertEquals("two", caches.getCachedValues().getString("cachestest_value"));

        // rows deleted by the proxy leave the caches on the next reload
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername='cachestest'");
        BridgeServer.sql("DELETE FROM nm_tags WHERE name='cachestesttag'");
        caches.forceReload();
        // Only the tag is waited for; the server check below relies on the same reload having
        // dropped both deleted rows.
        awaitTrue(() -> caches.getCachedTags().getTag("cachestesttag") == null);
        assertNull(caches.getCachedTags().getTag("cachestesttag"));
        assertNull(caches.getCachedServers().getServer("cachestest"));
        // Removes the rows and reloads once more, so the shared server's caches hold no test data
        // for later tests.
        deleteRows();
        caches.forceReload();
    }

    @Test
    void playerLoadsCompleteAndAnEmptyServerListNeedsNoRedis() throws Exception {
        BridgeServer.get();
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        // a uuid with no row: the load completes, with no player
        Task<NMPlayer> load = ((NMCachedPlayer) nmb.getCacheManager().getCachedPlayer()).loadPlayer(UUID.randomUUID(), false);
        // waitForCompletion returns false on timeout, so this fails if the load hangs instead of
        // completing with a null result.
        assertTrue(load.waitForCompletion(10, TimeUnit.SECONDS));
        assertNull(load.getResult());
        // A fresh random UUID has no row, so getName must give null rather than throw.
        assertNull(nmb.getCacheManager().getCachedPlayer().getName(UUID.randomUUID()));
        // a row not cached yet: getPlayer loads it and answers with it, also when the database is slow (table locked for a while)
        UUID uncached = UUID.randomUUID();
        BridgeServer.sql("INSERT INTO nm_players (uuid, username) VALUES (?, 'CachesLoaded')", uncached.toString());
        Connection lock = BridgeServer.db();
        // A WRITE lock held on a separate connection keeps every other MySQL session from reading
        // nm_players until that connection closes.
        lock.createStatement().execute("LOCK TABLES nm_players WRITE");
        // Closing the connection after 300 ms releases the lock, so getPlayer below only passes if
        // it waits for the row instead of giving up.
        CompletableFuture.runAsync(() -> {
            BridgeServer.sleep(300);
            try {
                lock.close();
            } catch (SQLException ignored) {
            }
        });
        // If getPlayer answered before the row could be read, it would return null here and the
        // call to getUserName would throw.
        assertEquals("CachesLoaded", nmb.getCacheManager().getCachedPlayer().getPlayer(uncached).getUserName());
        BridgeServer.sql("DELETE FROM nm_players WHERE uuid=?", uncached.toString());
        // no server cached and Redis off: no lobby and no server, not an error
        NMCachedServers servers = new NMCachedServers(nmb);
        assertTrue(servers.getLobbies().isEmpty());
        assertNull(servers.getServer("lobby"));
    }

    /**
     * Also called directly at the start of the first test. Each delete matches only rows carrying
     * the test's names or UUID, leaving other data untouched.
     */
    @AfterEach
    void deleteRows() throws Exception {
        BridgeServer.sql("DELETE FROM nm_values WHERE variable='cachestest_value'");
        BridgeServer.sql("DELETE FROM nm_punishments WHERE reason='cachestest punishment'");
        BridgeServer.sql("DELETE FROM nm_players WHERE uuid=?", PLAYER.toString());
        BridgeServer.sql("DELETE FROM nm_language_messages WHERE variable='cachestest_message'");
        BridgeServer.sql("DELETE FROM nm_permissions_groups WHERE name='cachestestgroup'");
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername='cachestest'");
        BridgeServer.sql("DELETE FROM nm_tickets_tickets WHERE title='cachestest ticket'");
        BridgeServer.sql("DELETE FROM nm_tags WHERE name='cachestesttag'");
    }

    /**
     * Polls every 50 ms for up to 10 seconds and returns quietly on timeout; callers follow it
     * with an assertion that reports the failure.
     */
    private static void awaitTrue(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            BridgeServer.sleep(50);
        }
    }
}
