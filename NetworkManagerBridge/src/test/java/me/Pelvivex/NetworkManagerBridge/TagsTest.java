/*
 * Drives /tags on the shared server and reads the results from chat lines and from nm_tags and
 * nm_players. Each test deletes its own tag names first, creates its players through
 * BridgeServer.player, grants nodes with perm, then checks each step with await on the log and
 * until on the database, since the writes land asynchronously. tagId and tagOf read the rows that
 * the commands and the menu change.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.await;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.column;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.until;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /tags: the sub-commands on nm_tags and nm_players, the checks they make, and the menu. */
class TagsTest {

    /**
     * Returns null when no row has that name, which the delete check relies on.
     */
    private static Object tagId(String name) throws Exception {
        List<Object> ids = column("SELECT id FROM nm_tags WHERE name=?", name);
        return ids.isEmpty() ? null : ids.get(0);
    }

    /**
     * get(0) throws if the player has no row; every caller uses a UUID from BridgeServer.player.
     */
    private static Object tagOf(String uuid) throws Exception {
        return column("SELECT tagid FROM nm_players WHERE uuid=?", uuid).get(0);
    }

    @Test
    void tagCommandsCreateDescribeSetClearAndDelete() throws Exception {
        StandInServer server = BridgeServer.get();
        // Removes tgt names from earlier runs so create does not hit the duplicate check.
        sql("DELETE FROM nm_tags WHERE name LIKE 'tgt%'");
        BridgeServer.player("TagsAdmin");
        String user = BridgeServer.player("TagsUser");
        server.handle("join TagsAdmin");
        server.handle("join TagsUser");
        server.handle("perm TagsAdmin networkmanager.tags.*");
        int from = server.mark();
        server.handle("cmd TagsAdmin /tags create tgtone &6TgOne");
        await(from, "[to TagsAdmin] Created the tag TgOne.");
        // The new tag must reach the bridge's cache, not only the table.
        assertTrue(until(() -> NetworkManagerBridge.getInstance().getCacheManager().getCachedTags().getTag("tgtone") != null));
        server.handle("cmd TagsAdmin /tags setdesc tgtone Shiny and new");
        await(from, "[to TagsAdmin] The description of tgtone is now Shiny and new.");
        assertTrue(until(() -> column("SELECT description FROM nm_tags WHERE name='tgtone'").contains("Shiny and new")));
        server.handle("cmd TagsAdmin /tags set TagsUser tgtone");
        await(from, "[to TagsAdmin] The tag of TagsUser is now TgOne.");
        // The player's tagid must become the new tag's id; equals compares the boxed values, so
        // both columns must come back as the same type.
        assertTrue(until(() -> tagId("tgtone").equals(tagOf(user))));
        server.handle("cmd TagsAdmin /tags clear TagsUser");
        await(from, "[to TagsAdmin] Cleared the tag of TagsUser.");
        // A cleared tag is stored as 0; equals(0) compares with an Integer.
        assertTrue(until(() -> tagOf(user).equals(0)));
        server.handle("cmd TagsAdmin /tags delete tgtone");
        await(from, "[to TagsAdmin] Deleted the tag tgtone.");
        assertTrue(until(() -> tagId("tgtone") == null));
    }

    @Test
    void tagCommandsCheckNodeArgumentsLengthDuplicatesPlayerAndTag() throws Exception {
        StandInServer server = BridgeServer.get();
        sql("DELETE FROM nm_tags WHERE name LIKE 'tgc%'");
        // Inserted directly so create can hit the duplicate check; the reload below puts it in the
        // cache.
        sql("INSERT INTO nm_tags (name, tag) VALUES ('tgcdup', '&7[Dup]')");
        BridgeServer.player("TagsChecker");
        BridgeServer.player("TagsNobody");
        server.handle("join TagsChecker");
        server.handle("join TagsNobody");
        // TagsChecker gets the three nodes it uses; TagsNobody gets none and is refused.
        server.handle("perm TagsChecker networkmanager.tags.create");
        server.handle("perm TagsChecker networkmanager.tags.set");
        server.handle("perm TagsChecker networkmanager.tags.delete");
        int from = server.mark();
        server.handle("cmd console networkmanagerbridge reload tags");
        await(from, "Successfully reloaded the Tags module");
        server.handle("cmd TagsNobody /tags create tgcx &7X");
        await(from, "[to TagsNobody] You do not have permission to do this.");
        // Sixteen characters, one over the limit of 15.
        server.handle("cmd TagsChecker /tags create tgclong 1234567890123456");
        await(from, "[to TagsChecker] The tag 1234567890123456 is longer than 15 characters.");
        server.handle("cmd TagsChecker /tags create tgcdup &7Other");
        await(from, "[to TagsChecker] The tag tgcdup already exists.");
        // With the tag argument missing, create answers with its usage.
        server.handle("cmd TagsChecker /tags create tgcx");
        await(from, "[to TagsChecker] Usage: /tags create <name> <tag> [server]");
        server.handle("cmd TagsChecker /tags set TgcNoSuchPlayer tgcdup");
        await(from, "[to TagsChecker] The player TgcNoSuchPlayer is unknown.");
        server.handle("cmd TagsChecker /tags delete tgcnone");
        await(from, "[to TagsChecker] The tag tgcnone does not exist.");
        // None of the refused commands may have written a row: only the seeded tgcdup remains.
        assertTrue(column("SELECT name FROM nm_tags WHERE name LIKE 'tgc%'").equals(List.of("tgcdup")));
        sql("DELETE FROM nm_tags WHERE name LIKE 'tgc%'");
    }

    @Test
    void menuSetsATagTheClickerMayUseAndClearsIt() throws Exception {
        StandInServer server = BridgeServer.get();
        sql("DELETE FROM nm_tags WHERE name='tgmenu'");
        sql("INSERT INTO nm_tags (name, tag, description) VALUES ('tgmenu', '&bTgMenu', 'Costs $1')");
        String uuid = BridgeServer.player("TagsMenu");
        server.handle("join TagsMenu");
        server.handle("perm TagsMenu networkmanager.tags.gui");
        int from = server.mark();
        server.handle("cmd console networkmanagerbridge reload tags");
        await(from, "Successfully reloaded the Tags module");
        server.handle("cmd TagsMenu /tags");
        await(from, "[inventory TagsMenu] opened \"TagsGUI (1/");
        // The menu item is found by the tag's name on the first page.
        int slot = BridgeServer.slot(server.handle("inv TagsMenu"), "name \"tgmenu\"");
        server.handle("click TagsMenu " + slot);
        // Without networkmanager.tags.tgmenu the click is refused; the per-tag node is granted
        // next and the same slot clicked again.
        await(from, "[to TagsMenu] NetworkManager » You may not use the tag TgMenu.");
        server.handle("perm TagsMenu networkmanager.tags.tgmenu");
        server.handle("click TagsMenu " + slot);
        await(from, "[to TagsMenu] NetworkManager » Your tag is now TgMenu.");
        assertTrue(until(() -> tagId("tgmenu").equals(tagOf(uuid))));
        from = server.mark();
        // Slot 47 on page 2 is the item that clears the tag; the new mark restricts await to the
        // lines of this page.
        server.handle("cmd TagsMenu /tags 2");
        await(from, "[inventory TagsMenu] opened \"TagsGUI (2/");
        server.handle("click TagsMenu 47");
        await(from, "[to TagsMenu] NetworkManager » Your tag has been cleared.");
        assertTrue(until(() -> tagOf(uuid).equals(0)));
        // Removes the tag so the next run starts clean; the player row keeps its tagid of 0.
        sql("DELETE FROM nm_tags WHERE name='tgmenu'");
    }
}
