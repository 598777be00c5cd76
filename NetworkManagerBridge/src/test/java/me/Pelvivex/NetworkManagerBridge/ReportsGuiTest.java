/*
 * Checks the reports menu end to end against the shared server and the database: a report row is
 * inserted, the caches are reloaded, the menu is opened and its item clicked twice. The first
 * click runs with Canceller registered, so the report must stay active and no close message may
 * appear. The second, after unregistering, must tell the staff member, send a closereport plugin
 * message and set active to false in nm_punishments.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.events.ReportCloseEvent;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.column;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /reportsgui: open reports; a click fires ReportCloseEvent, which a listener may cancel, else updates the proxy and closes the report. */
class ReportsGuiTest {

    /**
     * Counts the events Canceller has cancelled; the test polls it through until.
     */
    static final AtomicInteger CANCELLED = new AtomicInteger();

    /**
     * While registered, cancels every ReportCloseEvent and bumps the counter.
     */
    public static class Canceller implements Listener {
        @EventHandler
        public void onClose(ReportCloseEvent event) {
            event.setCancelled(true);
            CANCELLED.incrementAndGet();
        }
    }

    @Test
    void aClickClosesTheReportUnlessTheEventIsCancelled() throws Exception {
        // Removes closed rgtest rows from earlier runs and deactivates any still open, so the id
        // query below finds only the report inserted next.
        sql("DELETE FROM nm_punishments WHERE reason LIKE 'rgtest%' AND active=0");
        StandInServer server = BridgeServer.get();
        String staff = BridgeServer.player("RgStaff");
        sql("UPDATE nm_punishments SET active=0 WHERE reason LIKE 'rgtest%'");
        // No active column is given, yet the id query requires active=1, so the row relies on the
        // table's default.
        sql("INSERT INTO nm_punishments (type, uuid, punisher, time, end, reason, server) VALUES (19, ?, ?, 1700000000000, -1, 'rgtest fly $1', 'rgserver')",
                BridgeServer.player("RgTarget"), staff);
        Object id = column("SELECT id FROM nm_punishments WHERE reason='rgtest fly $1' AND active=1").get(0);
        server.handle("join RgStaff");
        server.handle("perm RgStaff networkmanager.reports.gui");
        int from = server.mark();
        // Reloading the Player and Punishments modules makes the bridge see the new players and
        // the new report before the menu opens.
        server.handle("cmd console networkmanagerbridge reload player");
        await(from, "Successfully reloaded the Player module");
        server.handle("cmd console networkmanagerbridge reload punishments");
        await(from, "Successfully reloaded the Punishments module");
        server.handle("cmd RgStaff /reportsgui");
        await(from, "[inventory RgStaff] opened \"Reports (1/");
        List<String> page = server.handle("inv RgStaff");
        assertTrue(page.stream().anyMatch(l -> l.contains("name \"ID: " + id + "\"") && l.contains("Server: rgserver") && l.contains("Reason: rgtest fly $1")));
        // Slot of the item for this report, reused for both clicks.
        int slot = BridgeServer.slot(page, "name \"ID: " + id + "\"");

        Canceller canceller = new Canceller();
        Bukkit.getPluginManager().registerEvents(canceller, NetworkManagerBridge.getInstance());
        try {
            server.handle("click RgStaff " + slot);
            // until only reports whether the count reached 1 in time; assertTrue turns a timeout
            // into a failure.
            assertTrue(until(() -> CANCELLED.get() == 1));
        } finally {
            // Unregistered in finally so a failed assertion cannot leave later clicks, here or in
            // other tests, cancelled.
            ReportCloseEvent.getHandlerList().unregister(canceller);
        }
        // The cancelled close must leave the row active and produce no close message.
        assertEquals(List.of(true), column("SELECT active FROM nm_punishments WHERE id=?", id));
        assertTrue(server.lines().subList(from, server.mark()).stream().noneMatch(l -> l.contains("has been closed")));

        from = server.mark();
        server.handle("click RgStaff " + slot);
        await(from, "[to RgStaff] Report #" + id + " has been closed.");
        assertTrue(server.lines().subList(from, server.mark()).stream().anyMatch(
                l -> l.startsWith("[plugin message] NetworkManager") && l.endsWith("cachedpunishments closereport " + id)));
        assertTrue(until(() -> column("SELECT active FROM nm_punishments WHERE id=?", id).equals(List.of(false))));
    }
}
