package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * The stand-in server with the plug-in (from the test class path) and the stand-in plug-ins of stubs/plugins, one shared
 * server per test JVM, on the database named by NM_TEST_DB (default network, loaded by .ci/services).
 */
public final class BridgeServer {

    public static final String DB = System.getenv().getOrDefault("NM_TEST_DB", "network");
    private static StandInServer shared;

    private BridgeServer() {
    }

    /** The shared server, started (and its first cache pass done) on first use. */
    public static synchronized StandInServer get() {
        if (shared == null || shared.isStopped()) {
            shared = start(new File("target/bridge-server"), 3306);
            awaitStart();
        }
        return shared;
    }

    /** Stops the shared server, e.g. before a test starts one of its own. */
    public static synchronized void stopShared() {
        if (shared != null && !shared.isStopped()) {
            shared.stop();
        }
    }

    public static StandInServer start(File folder, int mysqlPort) {
        return start(folder, mysqlPort, "");
    }

    /**
     * A fresh server folder with settings.yml pointing MySQL at 127.0.0.1 on the given port, plus further settings (YAML lines
     * indented by two spaces, under networkmanager:); returns once the plug-ins are enabled.
     */
    public static StandInServer start(File folder, int mysqlPort, String moreSettings) {
        try {
            if (folder.exists()) {
                try (Stream<Path> paths = Files.walk(folder.toPath())) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            Path plugins = folder.toPath().resolve("plugins");
            Path data = plugins.resolve("NetworkManagerBridge");
            Files.createDirectories(data);
            try (InputStream in = BridgeServer.class.getResourceAsStream("/plugin.yml")) {
                Files.copy(in, data.resolve("plugin.yml"));
            }
            Path stubPlugins = Path.of("..", "stubs", "plugins");
            try (Stream<Path> paths = Files.walk(stubPlugins)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path target = plugins.resolve(stubPlugins.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
            Files.writeString(data.resolve("settings.yml"), "networkmanager:\n"
                    + "  mysql:\n    host: 127.0.0.1\n    port: " + mysqlPort + "\n    database: " + DB + "\n    username: root\n    password: ''\n"
                    + "  updatechecker: false\n" + moreSettings);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return StandInServer.start(folder);
    }

    public static void awaitFirstCachePass() {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            NetworkManagerBridge nmb = NetworkManagerBridge.getInstance();
            if (nmb != null && nmb.getCacheManager() != null && nmb.getCacheManager().isStarted()) {
                return;
            }
            sleep(50);
        }
        throw new AssertionError("the first cache pass did not finish");
    }

    /** Waits for a line containing the text, printed after the mark; fails if none comes. */
    public static String await(int from, String text) {
        String line = get().waitFor(from, text, 10000);
        if (line == null) {
            List<String> lines = get().lines();
            throw new AssertionError("no line containing '" + text + "' in " + lines.subList(Math.min(from, lines.size()), lines.size()));
        }
        return line;
    }

    public static Connection db() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/" + DB, "root", "");
    }

    public static void sql(String sql, Object... params) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ps.executeUpdate();
        }
    }

    /** The first column of every row the query returns. */
    public static List<Object> column(String sql, Object... params) throws SQLException {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object> values = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
            return values;
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * start(folder, 3306, moreSettings), stopped once its folder is laid out, then started again with files added under its
     * plugins folder first (path, content, path, content...: e.g. a plug-in's data files read when it is enabled).
     */
    public static StandInServer startWithFiles(File folder, String moreSettings, String... files) throws IOException {
        start(folder, 3306, moreSettings).stop();
        for (int i = 0; i < files.length; i += 2) {
            Path file = folder.toPath().resolve("plugins").resolve(files[i]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1]);
        }
        StandInServer server = StandInServer.start(folder);
        awaitStart();
        return server;
    }

    /** Writes the proxy's row of a player (as the proxy does before a join) with the given playtime; returns its offline-mode uuid. */
    public static String addPlayer(String name, long playtime) throws SQLException {
        String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        sql("REPLACE INTO nm_players (uuid, username, ip, playtime) VALUES (?, ?, '127.0.0.1', ?)", uuid, name, playtime);
        return uuid;
    }

    /** The slot of an item line the `inv` verb or an opened inventory prints ("[inventory Name]   slot 4: ..."). */
    public static int slotOf(String itemLine) {
        return Integer.parseInt(itemLine.replaceAll(".* slot (\\d+): .*", "$1"));
    }

    /** The shared server once its start is done (see awaitStart). */
    public static StandInServer ready() {
        StandInServer server = get();
        awaitStart();
        return server;
    }

    /** Waits for the first cache pass and then for what onEnable does after it (menus, listeners, the server id). */
    public static void awaitStart() {
        awaitFirstCachePass();
        awaitListeners();
    }

    /** Waits until onEnable has registered the listeners (the server id is set right after), which may come after the first cache pass. */
    public static void awaitListeners() {
        for (int i = 0; i < 600 && (NetworkManagerBridge.getInstance() == null || NetworkManagerBridge.getInstance().getServerId() == null); i++) {
            sleep(50);
        }
        assertNotNull(NetworkManagerBridge.getInstance().getServerId(), "the listeners were not registered");
    }

    /** A row in nm_players as the proxy writes it for this name (offline-mode uuid, as `join <name>` uses); returns the uuid. */
    public static String player(String name) throws SQLException {
        String uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
        sql("INSERT IGNORE INTO nm_players (uuid, username, ip, firstlogin, lastlogin) VALUES (?, ?, '127.0.0.1', 1700000000000, 1700000000000)", uuid, name);
        return uuid;
    }

    /** The slot of the first line of an `inv` listing that holds the text, or -1. */
    public static int slot(List<String> inventory, String text) {
        for (String line : inventory) {
            int at = line.indexOf("slot ");
            if (at >= 0 && line.contains(text)) {
                return Integer.parseInt(line.substring(at + 5, line.indexOf(':', at)));
            }
        }
        return -1;
    }

    /** Waits up to 10 seconds for the condition; returns whether it came true. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(50);
        }
        return true;
    }
}
