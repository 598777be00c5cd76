/*
 * Opens one extension jar as its own class loader and builds the extension object from it. The
 * constructor reads "extension.yml" from the jar and loads the class named by its "main" key
 * through this loader. That class must directly extend NMExtension. It is then instantiated and
 * given the descriptor's name, version, author, description and main, plus the running plugin
 * instance. close releases both the class loader and the open JarFile.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.extensions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.extensions.NMExtension;

import org.simpleyaml.configuration.file.FileConfiguration;
import org.simpleyaml.configuration.file.YamlConfiguration;

class ExtensionLoader extends URLClassLoader {
    private NMExtension extension;
    private JarFile jar;

    ExtensionLoader(ClassLoader loader, File file) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The jar's URL is the only URL this loader searches. Standard parent-first delegation
        // means classes the parent can see resolve there first.
        super(new URL[]{file.toURI().toURL()}, loader);
        jar = new JarFile(file);

        // A jar without the descriptor fails with a RuntimeException and no extension is created.
        JarEntry entry = getJar().getJarEntry("extension.yml");
        if (entry == null) {
            throw new RuntimeException("Could not find the extension.yml for " + getJar().getName());
        }

        try (InputStream inputStream = getJar().getInputStream(entry)) {
            InputStreamReader inputReader = new InputStreamReader(inputStream);
            FileConfiguration extensionYml = YamlConfiguration.loadConfiguration(inputReader);

            // Each key falls back to "undefined". A missing "main" key therefore makes the class
            // lookup below fail with ClassNotFoundException.
            String name = extensionYml.getString("name", "undefined");
            String version = extensionYml.getString("version", "undefined");
            String author = extensionYml.getString("author", "undefined");
            String description = extensionYml.getString("description", "undefined");
            String main = extensionYml.getString("main", "undefined");

            // The class is loaded and initialized through this loader, so its getClassLoader()
            // returns this object. ExtensionManager.disable relies on that to find the loader and
            // close it.
            Class<?> mainClass = Class.forName(main, true, this);
            // Only the direct superclass is compared. A class that extends NMExtension through an
            // intermediate class is rejected.
            if (!mainClass.getSuperclass().equals(NMExtension.class)) {
                throw new RuntimeException(mainClass.getName() + " does not extend NMExtension");
            }

            // newInstance needs a no-argument constructor that this loader can access.
            extension = mainClass.asSubclass(NMExtension.class).newInstance();

            getExtension().setName(name);
            getExtension().setVersion(version);
            getExtension().setAuthor(author);
            getExtension().setDescription(description);
            getExtension().setMain(main);
            getExtension().setNetworkManagerPlugin(NetworkManagerBridge.getInstance());
        }
    }

    @Override
    public void close() throws IOException {
        // The finally block closes the jar even if closing the class loader throws.
        try {
            super.close();
        } finally {
            getJar().close();
        }
    }

    public NMExtension getExtension() {
        return extension;
    }

    public JarFile getJar() {
        return jar;
    }
}
