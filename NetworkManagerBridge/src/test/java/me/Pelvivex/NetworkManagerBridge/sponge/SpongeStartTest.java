/*
 * Starts the Sponge entry of the bridge through SpongeStart.main on a daemon thread, feeding its
 * console from a pipe and copying everything printed into a buffer the tests search. start writes
 * settings.yml with the MySQL port before the launch, so the same helper serves the working
 * database and an unreachable one; the plugin instance is then read by reflection. After each test
 * standard output is restored and the mods folder deleted, so every test starts without old
 * settings. createDatabase runs once beforehand so the configured database exists.
 */
package me.Pelvivex.NetworkManagerBridge.sponge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.sponge.SpongeStart;

/**
 * The Sponge entry started by the Sponge stand-in start in the working directory (mods/NetworkManagerBridge),
 * with MariaDB on 127.0.0.1 (root, no password, database nm_sponge).
 */
class SpongeStartTest {

    /**
     * Relative path, so it resolves against the working directory.
     */
    private static final File DATA_FOLDER = new File("mods/NetworkManagerBridge");
    /**
     * Collects every byte written to System.out during a test; JUnit creates a new test instance,
     * and so a new buffer, for each test method.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Captured when the test instance is created, before start replaces System.out, so cleanUp can
     * restore it.
     */
    private final PrintStream originalOut = System.out;
    /**
     * Write end of the pipe that start installs as System.in; send writes console lines into it.
     */
    private PipedOutputStream input;

    @BeforeAll
    static void createDatabase() throws Exception {
        // Connects without a database name so it can create nm_sponge when it is absent.
        try (Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "")) {
            con.createStatement().execute("CREATE DATABASE IF NOT EXISTS nm_sponge");
        }
    }

    @AfterEach
    void cleanUp() throws IOException {
        System.setOut(originalOut);
        try (Stream<java.nio.file.Path> files = Files.walk(new File("mods").toPath())) {
            // Reverse order puts paths inside a folder before the folder itself, so files are
            // deleted before the directories that hold them.
            files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Test
    void startsWithSettingsDatabaseAndMessages() throws Exception {
        NetworkManagerBridge plugin = start(3306);
        // The written settings had no servername, so finding it shows the plugin filled in its
        // defaults.
        String settings = new String(Files.readAllBytes(new File(DATA_FOLDER, "settings.yml").toPath()), StandardCharsets.UTF_8);
        assertTrue(settings.contains("servername"), settings);
        // Waits until the plugin's MySQL connection answers a ping before querying it.
        waitFor(() -> plugin.getMySQL().ping());
        try (PreparedStatement ps = plugin.getMySQL().prepareStatement("SELECT DATABASE()"); ResultSet rs = ps.executeQuery()) {
            assertTrue(rs.next());
            assertEquals("nm_sponge", rs.getString(1));
        }

        send("join Steve");
        waitFor(() -> output().contains("[server] Steve joined"));
        // Messages to a player and to the console, and a debug line, which appears because start
        // enables debug.
        plugin.msg("Steve", "hello Steve");
        plugin.msg("console", "hello console");
        plugin.debug("debug line");
        waitFor(() -> output().contains("[to Steve] hello Steve") && output().contains("[console] hello console")
                && output().contains("[console] debug line"));
    }

    @Test
    void logsUnreachableDatabase() throws Exception {
        int closedPort;
        // Binds a free port and closes the socket at once, so nothing listens there when the
        // plugin connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        start(closedPort);
        waitFor(() -> output().contains("There was an issue while connecting to the MySQL Server")
                && output().contains("Could not connect with MySQL"));
    }

    /**
     * Writes the MySQL settings and debug into settings.yml, runs the Sponge start with its input from a pipe and
     * waits until both game-state events have been handled.
     */
    private NetworkManagerBridge start(int mySQLPort) throws Exception {
        DATA_FOLDER.mkdirs();
        Files.write(new File(DATA_FOLDER, "settings.yml").toPath(), ("networkmanager:\n  debug: true\n  mysql:\n"
                + "    host: 127.0.0.1\n    port: " + mySQLPort + "\n    database: nm_sponge\n    username: root\n    password: ''\n")
                .getBytes(StandardCharsets.UTF_8));
        // Tees every byte to the buffer and to the original stream, keeping the output visible;
        // autoflush is on.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                output.write(b);
                originalOut.write(b);
            }
        }, true));
        input = new PipedOutputStream();
        // Installed before the thread starts, so the console reads from the pipe.
        System.setIn(new PipedInputStream(input));
        Thread server = new Thread(() -> {
            try {
                SpongeStart.main(new String[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // A daemon thread does not keep the JVM alive once the tests finish.
        server.setDaemon(true);
        server.start();
        waitFor(() -> output().contains("[server] Started"));
        // Reads the private static field instance of the Sponge plugin class.
        Field instance = NetworkManagerBridge.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return (NetworkManagerBridge) instance.get(null);
    }

    private void send(String line) throws IOException {
        input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        input.flush();
    }

    /**
     * Decodes the whole buffer on each call, so checks see everything printed since the test
     * began.
     */
    private String output() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Polls every 100 ms up to 300 times, about 30 s, then asserts the condition once more.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
