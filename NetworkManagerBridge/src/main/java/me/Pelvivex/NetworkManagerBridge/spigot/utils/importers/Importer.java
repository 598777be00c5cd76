/*
 * Contract for tag importers: runCheck detects the source plugin, runImport copies its data.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.importers;

public interface Importer {
    String getName();

    Boolean runImport();

    void runCheck();
}
