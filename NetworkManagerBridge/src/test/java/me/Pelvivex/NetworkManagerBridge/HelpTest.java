/*
 * Runs /help from the console on the shared server. Page one must show a header, the plug-in's
 * author line and its nmperms command. A non-numeric page and page 7 are then requested.
 */
package me.Pelvivex.NetworkManagerBridge;

import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** /help lists the plug-ins and the commands of their plugin.yml, 15 rows a page; a page past the end is invalid. */
class HelpTest {

    @Test
    void listsPluginsAndCommandsByPage() {
        StandInServer server = BridgeServer.ready();
        int from = server.mark();
        server.handle("cmd console help");
        await(from, "[console] ---- Help --- Page 1/");
        await(from, "[console] NetworkManagerBridge by ");
        await(from, "[console] nmperms");

        from = server.mark();
        server.handle("cmd console help first");
        // The pause lets the reply to "help first" be printed before the next command is sent.
        BridgeServer.sleep(300);
        server.handle("cmd console help 7");
        await(from, "[console] Page invalid!");
        // Exactly one header in this window: "help first" got Page invalid and no page, so the
        // single header is page 7's.
        assertEquals(1, server.lines().subList(from, server.mark()).stream().filter(l -> l.contains("---- Help ---")).count());
        await(from, "[console] ---- Help --- Page 7/");
    }
}
