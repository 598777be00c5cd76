/*
 * Works on the shared server. BeforeAll deletes and inserts its rows, runs a full reload, and
 * waits until the tag cache holds the new apitag row. The tests then query placeholders, the
 * LeaderHeads top list, the importer verbs and the public cache API. UUIDs follow the offline
 * scheme joining players receive. AfterAll runs the same deletion so the database is left without
 * these rows.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheManager;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.punishments.NMPunishment;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * MVdW placeholders, LeaderHeads playtime top, Importer (bys1) answers, the public calls: on the shared server,
 * through the stand-in plug-ins' verbs, on rows inserted here (players Ph*, Lh*, Api*; group phgroup; tag, server, value api*).
 */
class HooksTest {

    /**
     * Offline UUIDs of PhTester and ApiTester, reused across the inserts and the assertions.
     */
    private static final UUID PH = offline("PhTester");
    private static final UUID API = offline("ApiTester");
    private static StandInServer server;

    @BeforeAll
    static void rows() throws Exception {
        // Removes rows a previous run may have left before the plain INSERTs below.
        deleteRows();
        server = BridgeServer.get();
        // Playtime is in milliseconds: 5400000 shows as 1:30:0, and 2000000000 is 33333 whole
        // minutes on the board. LhZero's 0 keeps it off the board.
        player("PhTester", 5400000);
        player("LhTop", 2000000000);
        player("LhZero", 0);
        player("ApiTester", 60000);
        BridgeServer.sql("UPDATE nm_players SET nickname = 'Phil' WHERE uuid = ?", PH.toString());
        BridgeServer.sql("UPDATE nm_players SET ip = '127.0.0.10' WHERE username = 'LhZero'");
        BridgeServer.sql("INSERT INTO nm_permissions_groups VALUES ('phgroup', 0)");
        BridgeServer.sql("INSERT INTO nm_permissions_prefixes VALUES ('phgroup', '&d[Ph] ', 'GROUP')");
        BridgeServer.sql("INSERT INTO nm_permissions_permissions VALUES ('phgroup', 'ph.node', 'GROUP')");
        BridgeServer.sql("INSERT INTO nm_permissions_inheritances VALUES (?, 'phgroup', 'USER')", PH.toString());
        BridgeServer.sql("INSERT INTO nm_tags (name, tag, description) VALUES ('apitag', '&e[Api]', 'api')");
        BridgeServer.sql("INSERT INTO nm_servers (servername, ip, port) VALUES ('apiserver', '127.0.0.1', 25599)");
        // The public-call test expects this row among the WARN punishments, from ApiTester and
        // punished by PhTester.
        BridgeServer.sql("INSERT INTO nm_punishments (type, uuid, punisher, time, reason) VALUES (18, ?, ?, 1, 'api warn')", API.toString(), PH.toString());
        BridgeServer.sql("INSERT INTO nm_tickets_tickets (creator, title, message, creation) VALUES (?, 'api ticket', 'help', 1)", API.toString());
        // PhTester's ticket account drives the has_ticketaccount placeholder.
        BridgeServer.sql("INSERT INTO nm_tickets_accounts (uuid) VALUES (?)", PH.toString());
        BridgeServer.sql("REPLACE INTO nm_values (variable, value) VALUES ('api_value', '42')");
        BridgeServer.sql("REPLACE INTO nm_language_messages (language_id, variable, message) VALUES (1, 'lang_api_test', '&aApi')");
        server.handle("cmd console networkmanagerbridge reload");
        // the reload runs in the background; tags are its last module, and this run's apitag row has a new id
        Object tagId = BridgeServer.column("SELECT id FROM nm_tags WHERE name = 'apitag'").get(0);
        for (int i = 0; i < 100 && !(NetworkManagerBridge.getInstance().getCacheManager().getCachedTags().tagExists("apitag")
                && tagId.equals(NetworkManagerBridge.getInstance().getCacheManager().getCachedTags().getTag("apitag").getId())); i++) {
            BridgeServer.sleep(100);
        }
    }

    /** The rows of these tests: dropped before the shared server caches them, and after the tests. */
    @AfterAll
    static void deleteRows() throws Exception {
        // nm_servers is keyed by servername, the others by name; one IN list of all three names
        // matches whichever each table holds.
        for (String table : new String[]{"nm_permissions_groups", "nm_permissions_prefixes", "nm_permissions_permissions", "nm_tags", "nm_servers"}) {
            BridgeServer.sql("DELETE FROM " + table + (table.equals("nm_servers") ? " WHERE servername" : " WHERE name") + " IN ('phgroup', 'apitag', 'apiserver')");
        }
        BridgeServer.sql("DELETE FROM nm_permissions_inheritances WHERE child = ?", PH.toString());
        BridgeServer.sql("DELETE FROM nm_punishments WHERE uuid = ?", API.toString());
        BridgeServer.sql("DELETE FROM nm_tickets_tickets WHERE creator = ?", API.toString());
        BridgeServer.sql("DELETE FROM nm_tickets_accounts WHERE uuid = ?", PH.toString());
        BridgeServer.sql("DELETE FROM nm_values WHERE variable = 'api_value'");
        BridgeServer.sql("DELETE FROM nm_language_messages WHERE variable = 'lang_api_test'");
    }

    /**
     * REPLACE so a rerun overwrites the player row; lastlogin 1 is the start used for live
     * playtime.
     */
    private static void player(String name, long playtime) throws Exception {
        BridgeServer.sql("REPLACE INTO nm_players (uuid, username, ip, firstlogin, lastlogin, playtime) VALUES (?, ?, '127.0.0.1', 1, 1, ?)", offline(name).toString(), name, playtime);
    }

    private static UUID offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void mvdwPlaceholdersForAPlayer() throws Exception {
        server.handle("join PhTester");
        server.handle("join PhGhost");
        // The trailing | shows the prefix keeps its space, and 5400000 ms prints as 1:30:0.
        assertTrue(server.handle("placeholder PhTester {networkmanager_username} {networkmanager_nickname} {networkmanager_playtime} "
                + "{networkmanager_primarygroup} {networkmanager_prefix}|").contains("[placeholder PhTester] PhTester Phil 1:30:0 phgroup &d[Ph] |"));
        // live playtime past the int range (stored 1:30:0 plus the time since lastlogin 1), the sessions count
        String line = server.handle("placeholder PhTester {networkmanager_liveplaytime} {networkmanager_total_sessions}").stream()
                .filter(l -> l.startsWith("[placeholder PhTester]")).findFirst().orElseThrow();
        // Live playtime is stored time plus now minus lastlogin 1, far past Integer.MAX_VALUE ms.
        // The one-hour tolerance absorbs the gap between clocks.
        long hours = (5400000 + System.currentTimeMillis()) / 3600000;
        // Split by spaces, element 2 is the h:m:s field after "[placeholder" and "PhTester]".
        assertTrue(Math.abs(Long.parseLong(line.split(" ")[2].split(":")[0]) - hours) <= 1, line);
        // total_sessions must equal every row in nm_sessions.
        assertTrue(line.endsWith(" " + BridgeServer.column("SELECT COUNT(*) FROM nm_sessions").get(0)), line);
        assertTrue(server.handle("placeholder PhTester {networkmanager_has_ticketaccount}").contains("[placeholder PhTester] You already have an ticket account!"));
        // a player the database does not know
        assertTrue(server.handle("placeholder PhGhost {networkmanager_username}").contains("[placeholder PhGhost] Error: Player not found"));
        server.handle("quit PhTester");
        server.handle("quit PhGhost");
    }

    @Test
    void leaderHeadsPlaytimeTop() {
        server.handle("join LhTop");
        server.handle("join LhZero");
        String board = String.join("\n", server.handle("leaderheads nm-playtimetop"));
        // The top entry shows the UUID and 33333.0 minutes.
        assertTrue(board.contains("[leaderheads nm-playtimetop] 1. " + offline("LhTop") + " 33333.0"), board);
        assertTrue(!board.contains(offline("LhZero").toString()), board);
        server.handle("quit LhTop");
        server.handle("quit LhZero");
    }

    @Test
    void importerAsksTheBridgesPermissions() {
        server.handle("join PhTester");
        assertTrue(server.handle("importer rank PhTester").contains("[importer NetworkManagerBridge] rank of PhTester: phgroup"));
        assertTrue(server.handle("importer prefix PhTester").contains("[importer NetworkManagerBridge] prefix of PhTester: &d[Ph] "));
        // ph.node comes from phgroup, which PhTester inherits as USER.
        assertTrue(server.handle("importer permission PhTester ph.node").contains("[importer NetworkManagerBridge] ph.node of PhTester: true"));
        assertTrue(server.handle("importer permission PhTester other.node").contains("[importer NetworkManagerBridge] other.node of PhTester: false"));
        server.handle("quit PhTester");
    }

    @Test
    void publicCallsAnswerFromTheCaches() {
        NetworkManagerPlugin plugin = NetworkManagerBridge.getInstance();
        CacheManager caches = plugin.getCacheManager();
        assertEquals(API, caches.getCachedPlayer().getPlayer("ApiTester").getUuid());
        assertEquals("ApiTester", caches.getCachedPlayer().getName(API));
        assertEquals("&e[Api]", caches.getCachedTags().getTag("apitag").getTag());
        assertTrue(caches.getCachedPunishments().getPunishment(Punishment.Type.WARN).stream().anyMatch(p -> p.getUuid().equals(API) && p.getReason().equals("api warn")));
        assertEquals(25599, caches.getCachedServers().getServer("apiserver").getPort());
        assertEquals("api ticket", caches.getCachedTickets().getTicketsByCreator(API).iterator().next().getTitle());
        assertEquals(42, caches.getCachedValues().getInteger("api_value"));
        // The message's &a is returned as §a.
        assertEquals("§aApi", plugin.getMessage(1, "lang_api_test"));
        assertEquals(ServerMode.ONLINE, plugin.getServerMode());
        // The plug-in's count must match the server's online list.
        assertEquals(server.getOnlinePlayers().size(), plugin.getOnlinePlayersCount());
        // ApiTester is not online, so no name colour; a punishment with no type is no ban
        Player player = caches.getCachedPlayer().getPlayer(API);
        assertEquals("", player.getNameColor());
        // alts share the IP exactly
        assertTrue(player.getAlts().contains("PhTester") && !player.getAlts().contains("LhZero"));
        // Put straight into the cached map under a negative key with a null type, then removed in
        // finally so other tests never see it.
        caches.getCachedPunishments().getPunishments().put(-1, new NMPunishment(-1, null, API, PH, null, 1, 0, null, "lobby", "no type", true));
        try {
            assertNull(player.getActiveBan());
            assertNull(player.getActiveMute());
        } finally {
            caches.getCachedPunishments().getPunishments().remove(-1);
        }
    }
}
