package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static me.Pelvivex.NetworkManagerBridge.BridgeServer.column;
import static me.Pelvivex.NetworkManagerBridge.BridgeServer.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * /nmperms, permissions applied to online players, the Vault providers; on a server of its own with the Vault hook on.
 * Groups pt*: ptparent (pt.parent), ptgroup (pt.group, parent ptparent, prefix &6VIP), ptdefault (default, pt.default);
 * PermA is in ptgroup with its own row pt.own, PermB is in no group; PermNone, online first, has no nm_players row.
 */
class PermissionsTest {

    static final String A = "00000000-0000-0000-0000-00000000a001", B = "00000000-0000-0000-0000-00000000b002", C = "00000000-0000-0000-0000-00000000c003";
    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        clean();
        String[][] players = {{A, "PermA"}, {B, "PermB"}, {C, "PermC"}};
        for (String[] p : players) {
            sql("INSERT IGNORE INTO nm_players (uuid, username, ip, firstlogin, lastlogin, online, playtime) VALUES (?, ?, '127.0.0.1', 1, 1, 1, 0)", p[0], p[1]);
        }
        sql("INSERT INTO nm_permissions_groups (name, isdefault) VALUES ('ptparent', 0), ('ptgroup', 0), ('ptdefault', 1)");
        sql("INSERT INTO nm_permissions_permissions (name, permission, type) VALUES ('ptparent', 'pt.parent', 'GROUP'), ('ptgroup', 'pt.group', 'GROUP'), "
                + "('ptdefault', 'pt.default', 'GROUP'), (?, 'pt.own', 'USER')", A);
        sql("INSERT INTO nm_permissions_inheritances (child, parent, type) VALUES ('ptgroup', 'ptparent', 'GROUP'), (?, 'ptgroup', 'USER')", A);
        sql("INSERT INTO nm_permissions_prefixes (name, prefix, type) VALUES ('ptgroup', '&6VIP', 'GROUP'), ('ptgone', '&7Gone', 'GROUP')");
        // PermC is also in a group that does not exist (any more)
        sql("INSERT INTO nm_permissions_inheritances (child, parent, type) VALUES (?, 'ptgone', 'USER')", C);
        BridgeServer.stopShared();
        server = BridgeServer.start(new File("target/permissions-server"), 3306, "  use-vaulthook: true\n");
        BridgeServer.awaitFirstCachePass();
        assertNotNull(server.waitFor("NetworkManagerBridge hooked into Vault", 10000));
        server.handle("join PermNone 00000000-0000-0000-0000-00000000d004");
        server.handle("join PermA " + A);
        server.handle("join PermB " + B);
        server.handle("join PermC " + C);
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
        clean();
    }

    /** Drops the rows of these tests, so that other tests see the tables as they were. */
    static void clean() throws Exception {
        sql("DELETE FROM nm_permissions_groups WHERE name LIKE 'pt%'");
        sql("DELETE FROM nm_permissions_permissions WHERE name LIKE 'pt%' OR name LIKE '00000000-%'");
        sql("DELETE FROM nm_permissions_inheritances WHERE child LIKE 'pt%' OR child LIKE '00000000-%'");
        sql("DELETE FROM nm_permissions_prefixes WHERE name LIKE 'pt%' OR name LIKE '00000000-%'");
    }

    @Test
    void nmpermsCommandChangesTheTables() throws Exception {
        int from = server.mark();
        server.handle("cmd console nmperms group ptcmd create");
        server.handle("cmd console nmperms group ptcmd add pt.cmd");
        server.handle("cmd console nmperms user PermC addgroup ptcmd");
        assertNotNull(server.waitFor(from, "Successfully added user PermC to group ptcmd", 10000));
        assertEquals(List.of("ptcmd"), column("SELECT name FROM nm_permissions_groups WHERE name='ptcmd' AND isdefault=0"));
        assertEquals(List.of("pt.cmd"), column("SELECT permission FROM nm_permissions_permissions WHERE name='ptcmd' AND type='GROUP'"));
        assertEquals(List.of("ptcmd"), column("SELECT parent FROM nm_permissions_inheritances WHERE child=? AND type='USER' AND parent='ptcmd'", C));
        assertTrue(player("PermC").hasPermission("pt.cmd"));
        assertTrue(server.handle("cmd console nmperms group ptgroup prefix remove &7Gone").stream().anyMatch(l -> l.contains("does not have the prefix")));

        // a player needs the node (an operator has it); without it the command answers "No Permission"
        assertTrue(server.handle("cmd PermB /nmperms user PermC add pt.byplayer").stream().anyMatch(l -> l.contains("No Permission")));
        server.handle("op PermB");
        server.handle("cmd PermB /nmperms user PermC add pt.byplayer");
        server.handle("deop PermB");
        assertEquals(List.of(C), column("SELECT name FROM nm_permissions_permissions WHERE permission='pt.byplayer' AND type='USER'"));
        assertTrue(player("PermC").hasPermission("pt.byplayer"));
    }

    @Test
    void permissionsFollowGroupsUserRowsParentsAndReloadMessages() throws Exception {
        Player a = player("PermA"), b = player("PermB");
        // group row, parent's row (one level), own row; the default group only applies to a player in no group
        assertTrue(a.hasPermission("pt.group") && a.hasPermission("pt.parent") && a.hasPermission("pt.own"));
        assertFalse(a.hasPermission("pt.default"));
        assertTrue(b.hasPermission("pt.default"));
        assertFalse(b.hasPermission("pt.group") || b.hasPermission("pt.parent") || b.hasPermission("pt.own"));

        // a change written by the proxy applies after its reload message
        sql("INSERT INTO nm_permissions_permissions (name, permission, type) VALUES (?, 'pt.late', 'USER')", B);
        assertFalse(b.hasPermission("pt.late"));
        server.handle("proxy NetworkManager \"[update] proxy permissionplayer " + B + "\"");
        assertTrue(until(() -> b.hasPermission("pt.late")));
        // and a row the proxy removed is revoked
        sql("DELETE FROM nm_permissions_permissions WHERE permission='pt.late'");
        server.handle("proxy NetworkManager \"[update] proxy permissionplayer " + B + "\"");
        assertTrue(until(() -> !b.hasPermission("pt.late")));
    }

    @Test
    void groupReloadPassesAPlayerWithNoRow() throws Exception {
        sql("INSERT INTO nm_permissions_permissions (name, permission, type) VALUES ('ptgroup', 'pt.lategroup', 'GROUP')");
        server.handle("proxy NetworkManager \"[update] proxy permissiongroups\"");
        assertTrue(until(() -> player("PermA").hasPermission("pt.lategroup")));
        server.handle("quit PermNone");
        // (PlayerListener.onDisconnect still fails for PermNone; the permission module must not)
        assertFalse(server.lines().stream().anyMatch(l -> l.matches(".*at .*\\.(CachedPermissions|NMPermissionManager|NMCachedPlayer)\\..*")));
    }

    @Test
    void vaultProvidersAnswerAnotherPlugin() throws Exception {
        Permission perms = Bukkit.getServicesManager().load(Permission.class);
        Chat chat = Bukkit.getServicesManager().load(Chat.class);
        // as applied to the player: own row, group's and parent's rows; the default group's for a player in no group
        assertTrue(perms.playerHas(null, "PermA", "pt.own") && perms.playerHas(null, "PermA", "pt.parent") && perms.playerHas(null, "PermB", "pt.default"));
        assertFalse(perms.playerHas(null, "PermB", "pt.group") || perms.playerHas(null, "PermA", "pt.default"));
        assertTrue(perms.playerInGroup(null, "PermA", "ptgroup"));
        assertEquals("ptgroup", perms.getPrimaryGroup(null, "PermA"));
        assertEquals("ptdefault", perms.getPrimaryGroup(null, "PermB"));
        assertTrue(perms.playerAdd(null, "PermB", "pt.vault"));
        assertEquals(List.of(B), column("SELECT name FROM nm_permissions_permissions WHERE permission='pt.vault' AND type='USER'"));
        assertTrue(player("PermB").hasPermission("pt.vault"));

        // the own prefix wins over the group's, in the tab list too; the tables hold no suffix
        assertEquals("&6VIP", chat.getPlayerPrefix(null, "PermA"));
        assertEquals("§6VIP PermA", player("PermA").getPlayerListName());
        chat.setPlayerPrefix(null, "PermA", "&cOwn");
        assertEquals("&cOwn", chat.getPlayerPrefix(null, "PermA"));
        assertEquals("§cOwn PermA", player("PermA").getPlayerListName());
        assertEquals("&6VIP", chat.getGroupPrefix(null, "ptgroup"));
        assertNull(chat.getPlayerSuffix(null, "PermA"));
    }

    static Player player(String name) {
        return server.getPlayerExact(name);
    }

    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            BridgeServer.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
