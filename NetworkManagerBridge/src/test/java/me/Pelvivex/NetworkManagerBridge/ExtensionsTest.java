/*
 * Compiles a small extension class at test time and packs it into a jar with an extension.yml. It
 * then checks that the server finds, enables and disables it, and that a second jar lacking
 * extension.yml is reported without ending the start. A first start creates the server folder and
 * its extensions directory. After it stops, both jars are written there, and a second
 * StandInServer.start over the same folder runs the plug-in with them.
 */
package me.Pelvivex.NetworkManagerBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import org.junit.jupiter.api.Test;
import standin.server.StandInServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/** An extension jar in plugins/NetworkManagerBridge/extensions is loaded, enabled at the start and disabled at the stop; a jar without extension.yml is reported and skipped. */
class ExtensionsTest {

    @Test
    void loadsEnablesAndDisablesAnExtensionJar() throws Exception {
        Path src = Files.createDirectories(Path.of("target/extension-src/demo"));
        Files.writeString(src.resolve("DemoExtension.java"), "package demo;\n"
                + "public class DemoExtension extends me.Pelvivex.NetworkManagerBridgeAPI.extensions.NMExtension {\n"
                + "  public void enable() { System.out.println(\"extension \" + getName() + \" enabled\"); }\n"
                + "  public void disable() { System.out.println(\"extension \" + getName() + \" disabled\"); }\n}\n");
        Path classes = Files.createDirectories(Path.of("target/extension-classes"));
        // Compiles with the JDK compiler and the test class path so NMExtension resolves; a result
        // of 0 means no errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(),
                "-cp", System.getProperty("java.class.path"), src.resolve("DemoExtension.java").toString()));
        BridgeServer.stopShared();
        File folder = new File("target/extension-server");
        StandInServer first = BridgeServer.start(folder, 3306); // lays out the folder and its extensions folder before the jar goes in
        BridgeServer.awaitFirstCachePass();
        first.stop();
        // The jar file name is free to choose; the class entry path must match the package of
        // main, demo.DemoExtension.
        File jar = new File(folder, "plugins/NetworkManagerBridge/extensions/demo.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("extension.yml"));
            // The name in extension.yml is the name the printed lines and getExtensionByName
            // expect.
            out.write("name: DemoExtension\nversion: 1.0\nauthor: dev\ndescription: a test extension\nmain: demo.DemoExtension\n"
                    .getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new JarEntry("demo/DemoExtension.class"));
            out.write(Files.readAllBytes(classes.resolve("demo/DemoExtension.class")));
        }

        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(new File(jar.getParentFile(), "broken.jar")))) {
            out.putNextEntry(new JarEntry("demo/DemoExtension.class")); // no extension.yml: reported, and the start goes on
            out.write(Files.readAllBytes(classes.resolve("demo/DemoExtension.class")));
        }
        // Second start over the same folder, now with both jars present.
        StandInServer server = StandInServer.start(folder);
        try {
            // The broken jar is reported, yet the start still completes and the good jar is
            // enabled.
            assertNotNull(server.waitFor("Could not find the extension.yml", 10000));
            assertNotNull(server.waitFor("Started NetworkManagerBridge", 10000));
            assertNotNull(server.waitFor("extension DemoExtension enabled", 10000));
            assertNotNull(NetworkManagerBridge.getInstance().getExtensionManager().getExtensionByName("DemoExtension"));
        } finally {
            server.stop();
        }
        // Checked after stop returns, since the disable line is printed during shutdown.
        assertNotNull(server.waitFor("extension DemoExtension disabled", 1000));
    }
}
