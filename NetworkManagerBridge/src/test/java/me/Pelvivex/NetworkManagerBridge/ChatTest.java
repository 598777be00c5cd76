/*
 * Checks the configurable chat format on a server started with its own settings. First it checks
 * plain text with name, nickname, a language message and another plug-in's PlaceholderAPI
 * placeholder. Then it checks the colour chosen in the menu, the chatcolors node letting a
 * player's own & codes work, and a JSON format delivered to each recipient instead of printed as
 * chat. The Lis20 row is written before the start so the first cache pass holds the nickname.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.clip.placeholderapi.external.EZPlaceholderHook;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Chat colour and the chat format from settings.yml, plain and JSON, with the PlaceholderAPI fallback. */
class ChatTest {

    /**
     * The same fixed UUID is used for the database row and the join, so the joined player matches
     * the cached row.
     */
    private static final String LIS20 = "00000000-0000-0000-0020-000000000001";

    /** Another plug-in's PlaceholderAPI placeholders %lis20_...%. */
    public static class Lis20Placeholders extends EZPlaceholderHook {
        /**
         * Registers under the identifier lis20, so %lis20_rank% in the format is answered by this
         * class with the identifier rank.
         */
        Lis20Placeholders() {
            super(null, "lis20");
        }

        @Override
        public String onPlaceholderRequest(Player player, String identifier) {
            // For %lis20_rank% and player Lis20 this gives papi-rank-Lis20, the text the first
            // chat assertion expects.
            return "papi-" + identifier + "-" + player.getName();
        }
    }

    /** The line as printed, colour codes kept. */
    private static String raw(StandInServer server, int from, String text) {
        // waitFor matches against lines(), which has codes stripped. The last index of that line
        // in lines() up to the mark is the index of the same entry in rawLines(), which keeps the
        // codes.
        String line = server.waitFor(from, text, 10000);
        assertNotNull(line, "no line containing '" + text + "'");
        return server.rawLines().get(server.lines().subList(0, server.mark()).lastIndexOf(line));
    }

    @Test
    void formatsChatPlainAndJsonWithColoursAndPlaceholders() throws Exception {
        BridgeServer.sql("REPLACE INTO nm_players (uuid, username, nickname, ip, firstlogin, lastlogin) VALUES (?, 'Lis20', 'Nick20', '127.0.0.1', 1, 1)", LIS20);
        BridgeServer.stopShared();
        // Restarts with chatformat enabled; the format mixes & codes, built-in %...% tokens and
        // the external %lis20_rank%.
        StandInServer server = BridgeServer.start(new File("target/chat-server"), 3306,
                "  chatformat:\n    enabled: true\n    format: '&7%playername% (%nickname%) &c> &r%message% | %message_lang_online% %lis20_rank%'\n");
        try {
            // Both waits come before the hook and the joins, so chat reaches ready listeners with
            // Lis20's row cached.
            BridgeServer.awaitFirstCachePass();
            BridgeServer.awaitListeners();
            new Lis20Placeholders().hook();
            server.handle("join Lis20 " + LIS20);
            server.handle("join Steve");
            int from = server.mark();
            server.handle("chat Lis20 hi &aworld 100%");
            // The format's &7, &c and &r become codes and are stripped, while Lis20's own &a stays
            // literal without the chatcolors node; the 100% survives placeholder replacement.
            raw(server, from, "[chat] Lis20 (Nick20) > hi &aworld 100% | Online papi-rank-Lis20");

            // Op grants the Dark Red node for the click on slot 0. Deop comes before chatting so
            // the later lines test the saved colour alone.
            server.handle("op Lis20");
            server.handle("cmd Lis20 chatcolorgui");
            assertNotNull(server.waitFor(from, "[inventory Lis20] opened \"ChatColorGUI\"", 10000));
            server.handle("click Lis20 0");
            assertNotNull(server.waitFor(from, "You messages will now appear in Dark Red", 10000));
            server.handle("deop Lis20");
            from = server.mark();
            server.handle("chat Lis20 red &awords");
            // §4 is put before the message, and the player's &a is still literal.
            assertTrue(raw(server, from, "[chat] Lis20 (Nick20) > red &awords").contains("\u00a74red &awords"));
            server.handle("perm Lis20 networkmanager.chatcolors");
            server.handle("chat Lis20 own &agreen");
            // With networkmanager.chatcolors the &a becomes a real code, so the stripped line
            // reads "own green".
            assertTrue(raw(server, from, "[chat] Lis20 (Nick20) > own green").contains("\u00a7agreen"));
            server.handle("perm Lis20 networkmanager.chatcolors unset");

            // Changes the format in the loaded config at run time. A JSON object format makes the
            // message arrive per recipient, seen as [to Steve].
            NetworkManagerBridge.getInstance().getConfigManager().getConfig().set("networkmanager.chatformat.format", "{\"text\":\"%playername% > %message%\",\"color\":\"gray\"}");
            from = server.mark();
            server.handle("chat Lis20 json 100%");
            assertTrue(raw(server, from, "[to Steve] Lis20 > json 100%").endsWith("json 100%"));
            // Quotes and a trailing backslash in the message must come through the JSON format
            // unchanged.
            server.handle("chat Lis20 say \"hi\"\\");
            raw(server, from, "[to Steve] Lis20 > say \"hi\"\\");
            // Any [chat] line after from would mean the JSON messages were also printed as plain
            // chat.
            assertNull(server.waitFor(from, "[chat]", 10));
        } finally {
            // Stopped in finally so a failed assertion does not leave this server running.
            server.stop();
        }
    }
}
