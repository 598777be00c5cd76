/*
 * Two tests insert lobby rows into nm_servers, reload only the Servers module and open
 * /lobbyselector as an op. The first checks that the restricted lobby is hidden, a click sends
 * Connect over the BungeeCord channel, and the proxy's PlayerCount reaches the lore. The second
 * fills sixteen lobbies. Each test deletes its rows before inserting and again at its end.
 */
package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /lobbyselector shows the unrestricted lobbies of nm_servers; a click sends Connect on the BungeeCord channel; the lore shows the proxy's player count. */
class LobbySelectorTest {

    @Test
    void listsLobbiesAndConnectsOnClick() throws Exception {
        StandInServer server = BridgeServer.ready();
        // Placeholders are name, port and restricted; every row is an online lobby.
        String sql = "INSERT INTO nm_servers (servername, ip, port, motd, allowed_versions, restricted, islobby, online) VALUES (?, '127.0.0.1', ?, 'Hub', '1.12.2', ?, 1, 1)";
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername IN ('hubnorth', 'hubstaff')");
        BridgeServer.sql(sql, "hubnorth", 25571, false);
        BridgeServer.sql(sql, "hubstaff", 25572, true);
        BridgeServer.addPlayer("Lorna", 0);
        int from = server.mark();
        // Reloads only Servers so the new rows are cached before the menu opens.
        server.handle("cmd console networkmanagerbridge reload Servers");
        await(from, "Successfully reloaded");
        server.handle("join Lorna");
        server.handle("op Lorna");
        server.handle("cmd Lorna /lobbyselector");
        // Opening the menu asks the proxy for each lobby's player count.
        await(from, "PlayerCount | hubnorth");
        // The slot is read from the item line, so the test doesn't rely on a fixed layout.
        int slot = BridgeServer.slotOf(await(from, "BEACON x1 name \"hubnorth\""));
        assertFalse(String.join("\n", server.handle("inv Lorna")).contains("hubstaff"));
        server.handle("click Lorna " + slot);
        await(from, "[plugin message] BungeeCord via Lorna: Connect | hubnorth");
        // After the proxy reports 5 for hubnorth, the reopened menu's lore starts with that count.
        server.handle("proxy BungeeCord PlayerCount hubnorth int:5");
        from = server.mark();
        server.handle("cmd Lorna /lobbyselector");
        await(from, "BEACON x1 name \"hubnorth\" lore [5/60");
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername IN ('hubnorth', 'hubstaff')");
    }

    @Test
    void manyLobbiesKeepTheCloseItemAndTheirNames() throws Exception {
        StandInServer server = BridgeServer.ready();
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername LIKE 'hubm%'");
        for (int i = 0; i < 16; i++) {
            // $1 in the first name would be read as a group reference if names went through a
            // regex replacement. The menu must still show it as written.
            BridgeServer.sql("INSERT INTO nm_servers (servername, ip, port, islobby, online) VALUES (?, '127.0.0.1', 25580, 1, 1)", "hubm" + (i == 0 ? "$1" : i));
        }
        BridgeServer.addPlayer("Lenny", 0);
        int from = server.mark();
        server.handle("cmd console networkmanagerbridge reload Servers");
        await(from, "Successfully reloaded");
        server.handle("join Lenny");
        server.handle("op Lenny");
        server.handle("cmd Lenny /lobbyselector");
        await(from, "BEACON x1 name \"hubm$1\"");
        String inventory = String.join("\n", server.handle("inv Lenny"));
        // With sixteen lobbies the BOOK still sits in slot 13 and hubm15 still gets a slot.
        assertTrue(inventory.contains("slot 13: BOOK"), inventory);
        assertTrue(inventory.contains("name \"hubm15\""), inventory);
        BridgeServer.sql("DELETE FROM nm_servers WHERE servername LIKE 'hubm%'");
    }
}
