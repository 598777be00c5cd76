/*
 * Inserts active punishments for two players, including a global one, a per-server one, a type-20
 * note and 45 fillers. It reloads the Player and Punishments modules, opens /punishmentsgui after
 * granting the node, and checks the item lore. It then moves to page two and back, and clicks the
 * global item, which must set its row inactive with the staff member as unbanner. At the end the
 * test rows are set inactive and the cache is reloaded.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.column;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /punishmentsgui: global and per-server items of the active punishments, the pages, a click sets one inactive. */
class PunishmentsGuiTest {

    @Test
    void menuListsActivePunishmentsPagesAndAClickSetsOneInactive() throws Exception {
        // the rows of runs before, set aside at their end, go before the shared server starts (a reload keeps the cached ones)
        sql("DELETE FROM nm_punishments WHERE reason LIKE 'pgtest%' AND active=0");
        StandInServer server = BridgeServer.get();
        String staff = BridgeServer.player("PgStaff");
        String target = BridgeServer.player("PgTarget");
        // Rows left active by earlier runs are set aside, so the page holds only this run's rows.
        sql("UPDATE nm_punishments SET active=0 WHERE reason LIKE 'pgtest%'");
        // the menu names both players of every active punishment, so rows of players the proxy never wrote are set aside
        sql("UPDATE nm_punishments SET active=0 WHERE uuid NOT IN (SELECT uuid FROM nm_players) OR punisher NOT IN (SELECT uuid FROM nm_players)");
        // Fixed time and end -1; a null server makes a punishment global.
        String insert = "INSERT INTO nm_punishments (type, uuid, punisher, time, end, reason, server) VALUES (?, ?, ?, 1700000000000, -1, ?, ?)";
        // The reasons contain $1 and \1, and must appear in the lore exactly as written.
        sql(insert, 1, target, staff, "pgtest global $1", null);
        sql(insert, 2, target, staff, "pgtest server \\1", "pgserver");
        // Type 20 must not be listed at all.
        sql(insert, 20, target, staff, "pgtest note", null);
        // 45 fillers plus the two listed rows give 47 items, enough for the test to expect a
        // second page.
        for (int i = 0; i < 45; i++) {
            sql(insert, 10, target, staff, "pgtest filler", "pgserver");
        }
        // The global row's id is read back to find its slot and to check its row later.
        Object global = column("SELECT id FROM nm_punishments WHERE reason='pgtest global $1' AND active=1").get(0);
        server.handle("join PgStaff");
        int from = server.mark();
        server.handle("cmd PgStaff /punishmentsgui");
        await(from, "[to PgStaff] You do not have permission to do this.");
        server.handle("perm PgStaff networkmanager.punishments.gui");
        // The reloads bring the new players and rows into the caches before the menu is opened.
        server.handle("cmd console networkmanagerbridge reload player");
        await(from, "Successfully reloaded the Player module");
        server.handle("cmd console networkmanagerbridge reload punishments");
        await(from, "Successfully reloaded the Punishments module");
        server.handle("cmd PgStaff /punishmentsgui");
        await(from, "[inventory PgStaff] opened \"BanList (1/");
        List<String> page = server.handle("inv PgStaff");
        // Type 1 shows as Gban with no server line; the per-server row shows its server.
        assertTrue(page.stream().anyMatch(l -> l.contains("Reason: pgtest global $1") && l.contains("Type: Gban") && !l.contains("Server:")));
        assertTrue(page.stream().anyMatch(l -> l.contains("Reason: pgtest server \\1") && l.contains("Server: pgserver")));
        assertTrue(page.stream().noneMatch(l -> l.contains("pgtest note")));

        from = server.mark();
        // Slot 53 leads to the next page and slot 45 back to the first.
        server.handle("click PgStaff 53");
        await(from, "[inventory PgStaff] opened \"BanList (2/");
        server.handle("click PgStaff 45");
        await(from, "[inventory PgStaff] opened \"BanList (1/");
        // The slot is looked up in the first page's listing, which is open again after the clicks.
        server.handle("click PgStaff " + BridgeServer.slot(page, "name \"ID: " + global + "\""));
        await(from, "[to PgStaff] You've set the punishment with id: " + global + " on inactive.");
        // The write is polled until active reads false; unbanner must then hold the staff member's
        // UUID.
        assertTrue(until(() -> column("SELECT active FROM nm_punishments WHERE id=?", global).equals(List.of(false))));
        assertEquals(List.of(staff), column("SELECT unbanner FROM nm_punishments WHERE id=?", global));
        // Setting the rows aside and reloading keeps them out of the shared cache for other tests.
        sql("UPDATE nm_punishments SET active=0 WHERE reason LIKE 'pgtest%'");
        server.handle("cmd console networkmanagerbridge reload punishments");
    }
}
