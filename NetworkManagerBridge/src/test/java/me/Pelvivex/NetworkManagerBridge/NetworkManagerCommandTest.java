/*
 * Drives the shared server through text commands and checks the lines it prints. The first test
 * has the reload command refuse and complete nothing without its nodes, then reload everything or
 * one named module; a tag row inserted after the full reload shows that the tags module re-reads
 * its table. The second test starts a server in its own folder with a server-NPC JSON file and
 * reads one NPC back through servers info. The third turns the lookup module flag off before the
 * server starts, so its command is missing until a reload brings it in.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /networkmanagerbridge reload [module] and its tab completion, servers info <npcId>, and a module flag gating a command. */
class NetworkManagerCommandTest {

    @Test
    void reloadNeedsItsNodeReloadsAllOrOneModuleAndCompletes() throws Exception {
        StandInServer server = BridgeServer.get();
        // The tag row is removed before the full reload, so the later cache assertion can pass
        // only because the tags module read the row inserted afterwards.
        sql("DELETE FROM nm_tags WHERE name='nmctag'");
        BridgeServer.player("NmcAdmin");
        server.handle("join NmcAdmin");
        // Each later await searches the output from this mark on, so lines printed by earlier
        // tests cannot satisfy it.
        int from = server.mark();
        server.handle("cmd NmcAdmin /networkmanagerbridge reload");
        await(from, "[to NmcAdmin] NetworkManager » You do not have permission to do this.");
        // Without the tab-complete node the completion list is empty, which is printed as
        // "(none)".
        assertTrue(server.handle("tab NmcAdmin /networkmanagerbridge re").contains("[tab NmcAdmin] (none)"));

        server.handle("perm NmcAdmin networkmanager.reload");
        server.handle("perm NmcAdmin networkmanager.tabcomplete");
        server.handle("cmd NmcAdmin /networkmanagerbridge reload");
        await(from, "[to NmcAdmin] Reloaded The NetworkManageBridge in ");
        sql("INSERT INTO nm_tags (name, tag) VALUES ('nmctag', '&7[NMC]')");
        // Reloading only the tags module must pick up the row inserted just before; the cached tag
        // is then looked up by its name.
        server.handle("cmd console networkmanagerbridge reload tags");
        await(from, "[console] | Successfully reloaded the Tags module!");
        assertNotNull(NetworkManagerBridge.getInstance().getCacheManager().getCachedTags().getTag("nmctag"));
        server.handle("cmd console networkmanagerbridge reload nosuch");
        await(from, "[console] | Unknown module nosuch!");
        // With no arguments the command answers with its usage line.
        server.handle("cmd console networkmanagerbridge");
        await(from, "[console] NetworkManager » /networkmanagerbridge reload (module)");
        assertTrue(server.handle("tab NmcAdmin /networkmanagerbridge re").contains("[tab NmcAdmin] reload"));
        assertTrue(server.handle("tab NmcAdmin /networkmanagerbridge se").contains("[tab NmcAdmin] servers"));
        sql("DELETE FROM nm_tags WHERE name='nmctag'");
    }

    @Test
    void serversInfoShowsAnNpcOfTheServerNpcFile() throws Exception {
        BridgeServer.stopShared();
        // The JSON defines NPC 7 for server survival; below, its name is expected with the colour
        // codes gone and the placeholders left unfilled, as "%server% (%playercount%)".
        StandInServer server = BridgeServer.startWithFiles(new File("target/servernpcs-server"), "", "NetworkManagerBridge/servernpcs.json",
                "{\"ServerNPCs\": [{\"NpcID\": 7, \"ServerName\": \"survival\", \"NpcName\": \"&a%server% &7(%playercount%)\"}]}");
        try {
            BridgeServer.player("NmcNpc");
            server.handle("join NmcNpc");
            int from = server.mark();
            server.handle("cmd NmcNpc /networkmanagerbridge servers info 7");
            assertNotNull(server.waitFor(from, "[to NmcNpc] NetworkManager » You do not have permission to do this.", 10000));
            server.handle("perm NmcNpc networkmanager.servers.info");
            server.handle("cmd NmcNpc /networkmanagerbridge servers info 7");
            assertNotNull(server.waitFor(from, "[to NmcNpc] » Servername: survival", 10000));
            assertNotNull(server.waitFor(from, "[to NmcNpc] » NPCName: %server% (%playercount%)", 10000));
            // Without an NPC id the command prints its usage line.
            server.handle("cmd NmcNpc /networkmanagerbridge servers info");
            assertNotNull(server.waitFor(from, "[to NmcNpc] NetworkManager » /networkmanager servers info <servername>", 10000));
        } finally {
            server.stop();
        }
    }

    @Test
    void aModuleCommandIsAbsentWhileItsFlagIsOffAndComesWithAReload() throws Exception {
        BridgeServer.stopShared();
        // The flag is switched off while the shared server is stopped, so the server that starts
        // next finds the module off and registers no lookupgui.
        sql("UPDATE nm_values SET value='0' WHERE variable='module_lookup'");
        StandInServer server = BridgeServer.get();
        try {
            assertNull(server.getCommandMap().getCommand("lookupgui"));
            assertTrue(server.handle("cmd console lookupgui").stream().anyMatch(l -> l.contains("Unknown command")));
        } finally {
            // Restored in finally, so that a failed assertion still leaves the flag on for other
            // tests; the reload below then reads the restored value.
            sql("UPDATE nm_values SET value='1' WHERE variable='module_lookup'");
        }
        server.handle("cmd console networkmanagerbridge reload");
        // The reload's registration is polled, not asserted at once.
        assertTrue(BridgeServer.until(() -> server.getCommandMap().getCommand("lookupgui") != null));
    }
}
