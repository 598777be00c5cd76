/*
 * Adds three cached players with different playtimes and reloads the Player module. It checks that
 * an operator's /playtimegui lists only the player whose playtime is above zero, and that an error
 * in the command's body shows up in the output. A player without the node is refused and has no
 * inventory opened.
 */
package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /playtimegui lists the cached players that have playtime; a player without the node is refused. */
class PlaytimeGuiTest {

    @Test
    void listsPlayersWithPlaytimeAndRefusesWithoutTheNode() throws Exception {
        StandInServer server = BridgeServer.ready();
        // 5400000 ms is 90 minutes, expected in the lore as "1:30:0"; Idris, with 0, must not be
        // listed.
        BridgeServer.addPlayer("Hilda", 5400000);
        BridgeServer.addPlayer("Idris", 0);
        BridgeServer.addPlayer("Quentin", 60000);
        int from = server.mark();
        // The reload loads the players added above into the cache before the menu reads it.
        server.handle("cmd console networkmanagerbridge reload Player");
        await(from, "Successfully reloaded");
        server.handle("join Hilda");
        // As an operator, Hilda holds the command's node.
        server.handle("op Hilda");
        server.handle("cmd Hilda /playtimegui");
        await(from, "[inventory Hilda] opened \"PlaytimeGUI (1/");
        String inventory = String.join("\n", server.handle("inv Hilda"));
        assertTrue(inventory.contains("name \"Name: Hilda\" lore [» Playtime: 1:30:0]"), inventory);
        assertFalse(inventory.contains("Idris"), inventory);
        // an error in a command's body is printed, not lost
        server.handle("cmd Hilda /playtimegui two");
        await(from, "NumberFormatException: For input string: \"two\"");

        server.handle("join Quentin");
        from = server.mark();
        server.handle("cmd Quentin /playtimegui");
        await(from, "[to Quentin] You do not have permission to do this.");
        // A refused player has no inventory open afterwards.
        assertTrue(server.handle("inv Quentin").contains("[inventory Quentin] no open inventory"));
    }
}
