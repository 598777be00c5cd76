/*
 * Starts a server of its own with debug, the update check and the updater enabled. It also lays
 * out a servernpcs.json for the Citizens hook and the data files of two tag plug-ins. WebStandIn
 * serves HTTPS on port 443 with version 9.9 and a profile list. The three tests share this server:
 * NPC names and clicks, the tag importers, and the update and Mojang lookup messages. Player rows
 * are written before the start so the cache knows both players.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import com.sun.net.httpserver.HttpsServer;
import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.importers.Importer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import net.citizensnpcs.api.npc.NPC;
import org.bukkit.ChatColor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;
import standin.web.WebStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Citizens server NPCs, tag import, update checker, SpigotSite updater and Mojang lookup: one server of their own
 * with servernpcs.json, the tag plug-ins' files and the updater settings, and the web stand-in (JVM flags in the pom's argLine).
 */
class HooksServerTest {

    /**
     * Offline-mode UUIDs, as the server assigns on join. The rows, the DeluxeTags players entry
     * and the DogTags user file all point at the joined players.
     */
    private static final UUID DX = offline("DxTester");
    private static final UUID DOG = offline("DogTester");
    private static HttpsServer web;
    private static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        BridgeServer.stopShared();
        // Old tag rows are dropped so both importers create them afresh.
        BridgeServer.sql("DELETE FROM nm_tags WHERE name IN ('dxhero', 'dogvip')");
        for (String name : List.of("DxTester", "DogTester")) {
            BridgeServer.sql("REPLACE INTO nm_players (uuid, username, ip, firstlogin, lastlogin) VALUES (?, ?, '127.0.0.1', 1, 1)", offline(name).toString(), name);
        }
        // The 9.9 here is the latest version the update messages below expect.
        web = WebStandIn.start(443, new File("target/standin.p12"), "9.9", new File("../stubs/web/profiles.txt"));
        // After the settings come pairs of a path under the plugins folder and its contents. NPC 0
        // maps to survival with codes and %playercount%, and NPC 7 to lobby.
        server = BridgeServer.startWithFiles(new File("target/hooks-server"),
                "  debug: true\n  updatechecker: true\n  updater:\n    enabled: true\n    username: builder\n    password: secret\n",
                "NetworkManagerBridge/servernpcs.json", "{\"ServerNPCs\": [{\"NpcID\": 0, \"ServerName\": \"survival\", \"NpcName\": \"&a%server% &7(%playercount%)\"},"
                        + " {\"NpcID\": 7, \"ServerName\": \"lobby\", \"NpcName\": \"%server%\"}]}",
                "DeluxeTags/tags.yml", "tags:\n  dxhero:\n    tag: '&6[Hero]'\n    description: A hero\nplayers:\n  " + DX + ": dxhero\n",
                "DogTags/tags.yml", "storage: FLATFILE\ntags:\n  dogvip:\n    prefix: '&a[VIP]'\n    description: A VIP\n",
                "DogTags/users/" + DOG + ".yml", "tag: dogvip\n");
    }

    @AfterAll
    static void stop() {
        server.stop();
        web.stop(0);
    }

    private static UUID offline(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void npcNamesShowServerAndCountAndAClickConnects() {
        int from = server.mark();
        server.handle("join DxTester");
        // The two NPCs get ids 0 and 1; only id 0 has an entry in servernpcs.json.
        server.handle("npc create Guide");
        server.handle("npc create Other");
        // Answers the PlayerCount request for survival with 7, which fills %playercount%.
        server.handle("proxy BungeeCord PlayerCount survival int:7");
        NPC npc = NetworkManagerBridge.getInstance().getPluginHookManager().getCitizensHook().getCitizens().getNPCRegistry().getById(0);
        // Polls up to 50 times at 100 ms, comparing with codes stripped. The assertion then checks
        // that &a and &7 became §a and §7.
        for (int i = 0; i < 50 && !ChatColor.stripColor(npc.getName()).equals("survival (7)"); i++) {
            BridgeServer.sleep(100);
        }
        assertEquals("§asurvival §7(7)", npc.getName());
        server.handle("npc click DxTester 0");
        assertNotNull(server.waitFor(from, "BungeeCord via DxTester: Connect | survival", 5000));
        // an NPC not in the file connects nowhere; a file entry without an NPC is logged
        int other = server.mark();
        server.handle("npc click DxTester 1");
        // No Connect line is expected after clicking NPC 1, which has no entry.
        assertNull(server.waitFor(other, "Connect", 500));
        // Searched from the test's start: file entry 7 names an id with no NPC, and that is
        // logged.
        assertNotNull(server.waitFor(from, "NPC with ID: 7 does not exist", 5000));
        server.handle("quit DxTester");
    }

    @Test
    void tagsAreImportedFromDeluxeTagsAndDogTags() throws Exception {
        server.handle("join DxTester");
        server.handle("join DogTester");
        NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
        Importer deluxeTags = nmb.getImporterManager().getImporter("DeluxeTags");
        Importer dogTags = nmb.getImporterManager().getImporter("DogTags");
        // Without its check the importer counts as not installed, so the import returns false.
        assertFalse(dogTags.runImport(), "runImport before runCheck: not installed");
        deluxeTags.runCheck();
        dogTags.runCheck();
        assertTrue(deluxeTags.runImport());
        assertTrue(dogTags.runImport());
        CachedTags tags = nmb.getCacheManager().getCachedTags();
        // The imported tag is stored with its & codes as written.
        assertEquals(List.of("&6[Hero]"), BridgeServer.column("SELECT tag FROM nm_tags WHERE name = 'dxhero'"));
        // Each player's tag id matches the cached tag: DeluxeTags from its players map, DogTags
        // from the per-user file.
        assertEquals(tags.getTag("dxhero").getId(), nmb.getCacheManager().getCachedPlayer().getPlayer(DX).getTagId());
        assertEquals(tags.getTag("dogvip").getId(), nmb.getCacheManager().getCachedPlayer().getPlayer(DOG).getTagId());
        server.handle("quit DxTester");
        server.handle("quit DogTester");
    }

    @Test
    void updateCheckNoticeUpdaterAndMojangLookup() {
        // These lines come from the start, so the first wait scans the whole log. The updater's
        // login fails with the given credentials and nothing is downloaded.
        assertNotNull(server.waitFor("There is an new update of NetworkManagerBridge available. 9.9", 5000));
        // A zero timeout suffices because the start lines are already printed.
        assertNotNull(server.waitFor("Unable to authenticate the SpigotMC.org user!", 0));
        assertNotNull(server.waitFor("User is not logged in!", 0));
        assertNull(server.waitFor("Downloading", 0));
        int from = server.mark();
        server.handle("join DogTester");
        // The join notice shows the running version 1.0 and the served 9.9.
        assertNotNull(server.waitFor(from, "[to DogTester] |  Current version: 1.0 Latest version: 9.9", 5000));
        // the Mojang lookup of a name the database lacks: one the web stand-in knows, one nobody has
        server.handle("op DogTester");
        server.handle("cmd DogTester /lookupgui Herobrine");
        // Herobrine has no nm_players row, so this UUID comes from the web profile list.
        assertNotNull(server.waitFor(from, "Retrieved UUID 4c7b0a5e-3f1d-4e8a-9b2c-6d1e8f0a7b35", 5000));
        int unknown = server.mark();
        server.handle("cmd DogTester /lookupgui Nobody12");
        assertNotNull(server.waitFor(unknown, "Could not find the uuid of player: Nobody12", 5000));
        // A failed lookup must print no UUID.
        assertNull(server.waitFor(unknown, "Retrieved UUID", 0));
        server.handle("quit DogTester");
    }
}
