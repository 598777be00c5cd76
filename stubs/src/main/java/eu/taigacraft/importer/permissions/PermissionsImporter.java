// Stand-in for Importer (bys1): a permissions source that a permissions plug-in registers, asked by player uuid.
package eu.taigacraft.importer.permissions;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.Plugin;

public interface PermissionsImporter {

    /**
     * Registers the source under its plug-in's name; a later registration of that name replaces it.
     */
    static void register(Plugin plugin, PermissionsImporter importer) {
        Sources.sources.put(plugin.getDescription().getName(), importer);
    }

    /**
     * The source registered by the plug-in of that name, or null.
     */
    static PermissionsImporter getImporter(String pluginName) {
        return Sources.sources.get(pluginName);
    }

    /**
     * Every registered source, by plug-in name.
     */
    static Map<String, PermissionsImporter> getImporters() {
        return Map.copyOf(Sources.sources);
    }

    /**
     * The name of the player's primary group (rank).
     */
    String getRank(UUID player);

    String getPrefix(UUID player);

    String getSuffix(UUID player);

    boolean hasPermission(UUID player, String permission);
}

final class Sources {

    static final Map<String, PermissionsImporter> sources = new ConcurrentHashMap<>();

    private Sources() {
    }
}
