/*
 * Uses the shared server with two cached players. LgStaff is first refused, then given the GUI
 * node, and the permissions module is reloaded so the node takes effect. The test then opens the
 * list, clicks LgTarget's head and checks the data page, where the IP appears only with the IP
 * node. Paging by number and an unknown name finish the test. LgTarget's USER prefix row supplies
 * the shown rank.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.util.List;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /lookupgui: the player list and a head click, /lookupgui <name> with the IP only for the node and the rank from the permission player. */
class LookupGuiTest {

    @Test
    void listAndDataPageShowTheCachedPlayer() throws Exception {
        StandInServer server = BridgeServer.get();
        BridgeServer.player("LgStaff");
        // Returns the player's UUID string, used as key for the ip update and the prefix row.
        String target = BridgeServer.player("LgTarget");
        sql("UPDATE nm_players SET ip='10.1.2.3' WHERE uuid=?", target);
        // Deleted first so a rerun leaves one prefix row for LgTarget.
        sql("DELETE FROM nm_permissions_prefixes WHERE name=?", target);
        sql("INSERT INTO nm_permissions_prefixes (name, prefix, type) VALUES (?, '&5LgRank', 'USER')", target);
        server.handle("join LgStaff");
        server.handle("join LgTarget");
        int from = server.mark();
        server.handle("cmd LgStaff /lookupgui");
        await(from, "[to LgStaff] You do not have permission to do this.");
        server.handle("perm LgStaff networkmanager.lookup.gui");
        // The reload makes the freshly granted GUI node count for the next command.
        server.handle("cmd console networkmanagerbridge reload permissions");
        await(from, "Successfully reloaded the Permissions module");
        server.handle("cmd LgStaff /lookupgui");
        await(from, "[inventory LgStaff] opened \"LookupGUI (1/");
        // Finds the slot of LgTarget's head by its item name rather than a fixed position.
        int head = BridgeServer.slot(server.handle("inv LgStaff"), "name \"Username: LgTarget\"");
        server.handle("click LgStaff " + head);
        await(from, "[inventory LgStaff] opened \"LgTarget's Data\"");
        List<String> data = server.handle("inv LgStaff");
        // The rank shown is LgTarget's USER prefix without its &5 code.
        assertTrue(data.stream().anyMatch(l -> l.contains("name \"Rank: LgRank\"")));
        assertTrue(data.stream().noneMatch(l -> l.contains("IP:")));

        server.handle("perm LgStaff networkmanager.lookup.ip");
        from = server.mark();
        server.handle("cmd LgStaff /lookupgui LgTarget");
        await(from, "[inventory LgStaff] opened \"LgTarget's Data\"");
        // With the IP node the same page, opened by name, lists the stored 10.1.2.3.
        assertTrue(server.handle("inv LgStaff").stream().anyMatch(l -> l.contains("name \"IP: 10.1.2.3\"")));
        // A number argument opens that page of the list instead of looking up a name.
        server.handle("cmd LgStaff /lookupgui 2");
        await(from, "[inventory LgStaff] opened \"LookupGUI (2/");
        server.handle("cmd LgStaff /lookupgui LgNoSuchPlayer");
        // An unknown name yields this reply instead of a data page.
        await(from, "[to LgStaff] Could not find the uuid of player: LgNoSuchPlayer");
        sql("DELETE FROM nm_permissions_prefixes WHERE name=?", target);
    }
}
