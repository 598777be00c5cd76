/*
 * Renames Citizens NPCs so their names show a server name and its live player count, and is meant
 * to run repeatedly as a Runnable. Each entry of the ServerNPCs map is keyed by Citizens NPC id.
 * Entries without a name template are skipped, and ids missing from the registry are only logged.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.taks;

import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.npc.ServerNPC;

import net.citizensnpcs.api.npc.NPC;

public class ServerNPCTask implements Runnable {

    private final NetworkManagerBridge networkManagerBridge;

    public ServerNPCTask(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void run() {
        // Returns before the completion debug line when no NPCs are configured.
        if(getNetworkManagerBridge().getJsonFileManager().getServerNPCsJson().isEmpty()) return;

        HashMap<Integer, ServerNPC> serverNPCs = getNetworkManagerBridge().getJsonFileManager().getServerNPCsJson().getServerNPCs();
        serverNPCs.forEach((key, value) -> {
            if(value.getNpcName() != null) {
                NPC npc = getNetworkManagerBridge().getPluginHookManager().getCitizensHook().getCitizens()
                        .getNPCRegistry().getById(key);

                if(npc == null) {
                    getNetworkManagerBridge().debug("&c|  &7NPC with ID: &c" + key + "&7 does not exist.");
                    // This return leaves only the current forEach lambda call, so the remaining
                    // NPCs are still renamed.
                    return;
                }

                // The template is formatted first and the placeholders are replaced afterwards, so
                // the inserted server name and count never pass through format. For example, a
                // formatted template "%server%: %playercount%" for server lobby with 12 players
                // yields "lobby: 12".
                npc.setName(getNetworkManagerBridge().format(value.getNpcName())
                            .replace("%server%", value.getServerName())
                            .replace("%playercount%", String.valueOf(getNetworkManagerBridge().getBungeeUtils().getPlayerCount(value.getServerName())))
                );
            }
        });
        getNetworkManagerBridge().debug("&c|  &7Executed the ServerNPCTask!");
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
