// Stand-in for Importer (bys1): the plug-in itself, so that a plug-in named "Importer" is enabled.
package eu.taigacraft.importer;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import eu.taigacraft.importer.permissions.PermissionsImporter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

public class Importer extends JavaPlugin {

    /**
     * Verb "importer &lt;rank|prefix|suffix|permission&gt; &lt;player&gt; [node]": asks every registered permissions source about the
     * player (online, else by the offline-mode uuid of the name) and prints each answer.
     */
    @Override
    public void onEnable() {
        StandInServer.registerVerb("importer", (server, args) -> {
            Player online = server.getPlayerExact(args[1]);
            UUID uuid = online != null ? online.getUniqueId() : UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8));
            PermissionsImporter.getImporters().forEach((source, importer) -> {
                String prefix = "[importer " + source + "] ";
                switch (args[0].toLowerCase()) {
                    case "rank": server.print(prefix, "rank of " + args[1] + ": " + importer.getRank(uuid)); break;
                    case "prefix": server.print(prefix, "prefix of " + args[1] + ": " + importer.getPrefix(uuid)); break;
                    case "suffix": server.print(prefix, "suffix of " + args[1] + ": " + importer.getSuffix(uuid)); break;
                    default: server.print(prefix, args[2] + " of " + args[1] + ": " + importer.hasPermission(uuid, args[2]));
                }
            });
        });
    }
}
