/*
 * Builds the list of tag importers and finds one by name. init must be called before getImporters
 * or getImporter, because the list is null until then and every call to init replaces it with
 * fresh DeluxeTags and DogTags importers.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.importers;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class ImporterManager {
    private final NetworkManagerBridge networkManagerBridge;

    private List<Importer> importers;

    public ImporterManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Loading the importer classes can require the DeluxeTags and DogTags classes, and that is
     * where a NoClassDefFoundError can come from.
     */
    public void init() throws NoClassDefFoundError {
        this.importers = new ArrayList<>();
        this.importers.add(new DeluxeTagsImporter(getNetworkManagerBridge()));
        this.importers.add(new DogTagsImporter(getNetworkManagerBridge()));
    }

    public List<Importer> getImporters() {
        return this.importers;
    }

    /**
     * The name must match exactly and is case-sensitive, so "DogTags" matches but "dogtags" does
     * not. The first match is returned, or null if there is none.
     */
    public Importer getImporter(String name) {
        for (Importer importer : getImporters()) {
            if (importer.getName().equals(name)) {
                return importer;
            }
        }
        return null;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
