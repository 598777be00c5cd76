/*
 * Drives the chat colour menu on the shared server. Cora holds only the menu, green and reset
 * nodes. The test opens the menu under each of its three command names and checks three things: a
 * refused click, a granted colour showing in chat, and the reset click restoring plain chat. Each
 * step marks the log before its command, so await only matches lines printed after that mark.
 */
package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /chatcolorgui sets a colour the player holds the node of (and refuses another); chat shows it; Clear resets it. */
class ChatColorTest {

    @Test
    void setsAnAllowedColourAndClearsIt() throws Exception {
        StandInServer server = BridgeServer.ready();
        BridgeServer.addPlayer("Cora", 0);
        server.handle("join Cora");
        // Green and reset are the only colour nodes granted, so the click on slot 0, which the
        // asserted reply names Dark Red, must be refused.
        for (String node : new String[]{"chatcolorgui", "chatcolor.green", "chatcolor.reset"}) {
            server.handle("perm Cora networkmanager." + node);
        }
        int from = server.mark();
        server.handle("cmd Cora /chatcolor");
        await(from, "[inventory Cora] opened \"ChatColorGUI\"");
        server.handle("click Cora 0");
        await(from, "[to Cora] You do not have permission to use Dark Red!");

        from = server.mark();
        server.handle("cmd Cora /cc");
        await(from, "[inventory Cora] opened \"ChatColorGUI\"");
        server.handle("click Cora 14");
        await(from, "[to Cora] You messages will now appear in Green");
        server.handle("chat Cora hello");
        // rawLines keeps colour codes, so §a here is the green code put in front of the message
        // text.
        assertTrue(server.rawLines().contains("[chat] <Cora> §ahello"));

        from = server.mark();
        server.handle("cmd Cora /chatcolorgui");
        await(from, "[inventory Cora] opened \"ChatColorGUI\"");
        server.handle("click Cora 49");
        await(from, "[to Cora] You messages will now appear in the default chat color");
        server.handle("chat Cora plain");
        // After the reset click no code is put before the message.
        assertTrue(server.rawLines().contains("[chat] <Cora> plain"));
    }
}
