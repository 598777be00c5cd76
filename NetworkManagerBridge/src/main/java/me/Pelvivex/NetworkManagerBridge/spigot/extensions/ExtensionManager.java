/*
 * Keeps the enabled extensions in a map keyed by extension name, and loads them from the
 * "extensions" folder under the plugin's data folder. load creates one ExtensionLoader per ".jar"
 * file. It skips jars whose extension is null or whose name is already taken, then registers each
 * remaining extension before enabling it. disable reverses this: it disables each extension,
 * closes its loader and empties the map.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.extensions;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.extensions.NMExtension;

public class ExtensionManager {
    private final NetworkManagerBridge networkManagerBridge;
    private final File folder;
    private Map<String, NMExtension> extensions;

    public ExtensionManager(NetworkManagerBridge networkManager) {
        this.networkManagerBridge = networkManager;

        this.extensions = new HashMap<>();

        // mkdir creates only the last directory, so the data folder must already exist for this to
        // succeed. Its result is not checked.
        this.folder = new File(getNetworkManagerBridge().getDataFolder(), "extensions");
        if (!getFolder().exists()) {
            getFolder().mkdir();
        }
    }

    public void load() {
        // listFiles returns null if the folder is missing or is not a directory. The next check
        // treats that the same as finding no jars.
        File[] jars = getFolder().listFiles((File dir, String name) -> name.endsWith(".jar"));
        if ((jars == null) || (jars.length == 0)) {
            return;
        }

        for (File file : jars) {
            try {
                // The parent is this class's own loader, so extension code can resolve the plugin
                // and API classes.
                ExtensionLoader loader = new ExtensionLoader(getClass().getClassLoader(), file);
                NMExtension extension = loader.getExtension();
                if (extension == null) {
                    getNetworkManagerBridge().getLogger().severe("Could not load extension: " + file.getName());
                    continue;
                }
                // The first jar listed with a given name wins. listFiles gives no ordering
                // guarantee, so which duplicate wins is not fixed.
                if (getExtensions().containsKey(extension.getName())) {
                    getNetworkManagerBridge().getLogger().severe("Could not load extensio: " + file.getName()
                            + ": An extension with the name '" + extension.getName() + "' is already loaded!");
                    continue;
                }
                // The extension is in the map before enable runs. If enable throws, the entry
                // remains.
                addExtension(extension);
                extension.enable();
            } catch (IOException | RuntimeException | IllegalAccessException | InstantiationException | ClassNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null for an unknown name.
     */
    public NMExtension getExtensionByName(String name) {
        if (getExtensions().containsKey(name)) {
            return getExtensions().get(name);
        }
        return null;
    }

    /**
     * A second extension with an existing name is ignored, and the stored one is kept.
     */
    public void addExtension(NMExtension extension) {
        if (!getExtensions().containsKey(extension.getName())) {
            getExtensions().put(extension.getName(), extension);
        }
    }

    public void removeExtension(NMExtension extension) {
        getExtensions().remove(extension.getName());
    }

    public void disable() {
        getExtensions().values().forEach((nmExtension) -> {
            try {
                nmExtension.disable();
                ClassLoader classLoader = nmExtension.getClass().getClassLoader();
                // Only extensions loaded by an ExtensionLoader get their loader and jar closed.
                if (classLoader instanceof ExtensionLoader) {
                    ((ExtensionLoader) classLoader).close();
                }
            } catch (IOException ex) {
                // An IOException from closing is logged with the extension's name, and the
                // remaining extensions are still processed.
                getNetworkManagerBridge().getLogger().log(Level.SEVERE, "Could not disable extension: " + nmExtension.getName() + "!", ex);
            }
        });
        // The map is emptied only after every extension has been visited.
        getExtensions().clear();
    }

    public NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

    public File getFolder() {
        return folder;
    }

    public Map<String, NMExtension> getExtensions() {
        return extensions;
    }
}
