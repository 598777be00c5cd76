/*
 * Sends proxy plug-in messages to the shared server with player Lis21 online. Execute messages run
 * only when they name this server. BungeeCord answers fill the player counts and server names used
 * by notifystaff. Update messages reload the value, punishment, permission and player caches, or
 * set one field of a cached player, and mistakes in them are reported without stopping the server.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Plug-in messages from the proxy on the NetworkManager and BungeeCord channels. */
class PluginMessageTest {

    private static final UUID LIS21 = UUID.fromString("00000000-0000-0000-0021-000000000001");

    /**
     * REPLACE rewrites Lis21's row on each call, so every test starts from the same row before
     * Lis21 joins.
     */
    private static StandInServer online() throws Exception {
        StandInServer server = BridgeServer.get();
        BridgeServer.awaitListeners();
        BridgeServer.sql("REPLACE INTO nm_players (uuid, username, ip, firstlogin, lastlogin) VALUES (?, 'Lis21', '127.0.0.1', 1, 1)", LIS21.toString());
        server.handle("join Lis21 " + LIS21);
        return server;
    }

    @Test
    void executesOnThisServerAndTakesBungeeCordAnswers() throws Exception {
        StandInServer server = online();
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        int from = server.mark();
        // An execute for another server name must not run: no "TPS:" line may appear. The one
        // naming this server runs the reload.
        server.handle("proxy NetworkManager \"[execute] lis21other tps\"");
        server.handle("proxy NetworkManager \"[execute] " + nmb.getServerName() + " networkmanagerbridge reload Values\"");
        BridgeServer.await(from, "Successfully reloaded the Values module!");
        // The pause gives an ignored command time to print before the 10 ms check.
        BridgeServer.sleep(300);
        assertNull(server.waitFor(from, "TPS:", 10));

        // The PlayerCount answer with int:7 is stored for lis21lobby and read back as 7.
        server.handle("proxy BungeeCord PlayerCount lis21lobby int:7");
        assertEquals(7, nmb.getBungeeUtils().getPlayerCount("lis21lobby"));
        // Only the servers named in the GetServers answer are known, so lis21b passes and lis21c
        // is rejected.
        server.handle("proxy BungeeCord GetServers \"lis21a, lis21b\"");
        from = server.mark();
        server.handle("cmd console notifystaff lis21b hello");
        server.handle("cmd console notifystaff lis21c hello");
        // The plug-in message carries this server's name as sender, then the target and the text.
        BridgeServer.await(from, "[notifystaff] " + nmb.getServerName() + " lis21b hello");
        BridgeServer.await(from, "lis21c does not exist");
    }

    @Test
    void updatesReloadWhatTheyName() throws Exception {
        BridgeServer.sql("DELETE FROM nm_values WHERE variable = 'lis21_value'");
        BridgeServer.sql("DELETE FROM nm_punishments WHERE reason = 'lis21 note'");
        StandInServer server = online();
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        BridgeServer.sql("REPLACE INTO nm_values (variable, value) VALUES ('lis21_value', 'on')");
        // A type-20, inactive row with end 0; it only has to appear in the punishment cache after
        // the reload.
        BridgeServer.sql("INSERT INTO nm_punishments (type, uuid, punisher, time, end, reason, active, server) VALUES (20, ?, ?, 1, 0, 'lis21 note', 0, 'lobby')", LIS21.toString(), LIS21.toString());
        BridgeServer.sql("UPDATE nm_players SET nickname = 'Reloaded21' WHERE uuid = ?", LIS21.toString());
        // These updates name another server and are still applied. The value and punishment caches
        // are checked right after, with no wait, so those reloads have finished by the time handle
        // returns.
        String update = "proxy NetworkManager \"[update] lis21other ";
        int from = server.mark();
        server.handle(update + "cachedvalues\"");
        server.handle(update + "cachedpunishments\"");
        server.handle(update + "permissiongroups\"");
        server.handle(update + "permissionplayers\"");
        server.handle(update + "permissionplayer " + LIS21 + "\"");
        assertEquals("on", nmb.getCacheManager().getCachedValues().getString("lis21_value"));
        assertTrue(nmb.getCacheManager().getCachedPunishments().getPunishments().values().stream().anyMatch(p -> "lis21 note".equals(p.getReason())));
        BridgeServer.await(from, "Reloaded all groups.");
        BridgeServer.await(from, "Reloaded all players.");
        BridgeServer.await(from, "Reloaded permissionplayer: " + LIS21);

        // With no field, cachedplayer reloads the player from the table; the new nickname is
        // polled for up to five seconds.
        server.handle(update + "cachedplayer " + LIS21 + "\"");
        long end = System.currentTimeMillis() + 5000;
        while (!"Reloaded21".equals(nmb.getPlayer(LIS21).getNickName()) && System.currentTimeMillis() < end) {
            BridgeServer.sleep(50);
        }
        assertEquals("Reloaded21", nmb.getPlayer(LIS21).getNickName());
        // With a field and a value, only that field is set, from the message itself.
        server.handle(update + "cachedplayer " + LIS21 + " nickname Nick21\"");
        server.handle(update + "cachedplayer " + LIS21 + " lastlogin 4242\"");
        server.handle(update + "cachedplayer " + LIS21 + " tag 21\"");
        // An update naming this server is not applied: the nickname stays Nick21.
        server.handle("proxy NetworkManager \"[update] " + nmb.getServerName() + " cachedplayer " + LIS21 + " nickname Own21\"");
        Player player = nmb.getPlayer(LIS21);
        assertEquals("Nick21", player.getNickName());
        assertEquals(4242L, player.getLastlogin());
        assertEquals(21, player.getTagId());
        BridgeServer.sql("DELETE FROM nm_values WHERE variable = 'lis21_value'");
        BridgeServer.sql("DELETE FROM nm_punishments WHERE reason = 'lis21 note'");
    }

    @Test
    void harmlessMistakesAreReportedAndTheServerGoesOn() throws Exception {
        StandInServer server = online();
        int from = server.mark();
        // An unknown UUID, a malformed UUID and an update with no type must each be reported. The
        // execute after them must still run, which shows that the server goes on.
        server.handle("proxy NetworkManager \"[update] lis21other cachedplayer 99999999-0000-0000-0021-000000000000 nickname Ghost\"");
        server.handle("proxy NetworkManager \"[update] lis21other cachedplayer not-a-uuid\"");
        server.handle("proxy NetworkManager \"[update] lis21other\"");
        server.handle("proxy NetworkManager \"[execute] " + NetworkManagerBridge.getInstance().getServerName() + " tps\"");
        BridgeServer.await(from, "Failed to load Player UUID: 99999999-0000-0000-0021-000000000000");
        BridgeServer.await(from, "Invalid UUID string: not-a-uuid");
        BridgeServer.await(from, "TPS:");
    }
}
