/*
 * Listens for Citizens right-click events and looks up the clicked NPC's numeric id in the
 * server-NPC JSON data held by the plugin's file manager. On a match it hands the clicking player
 * and the stored server name to the bungee utilities. Clicks on any NPC not in that data fall
 * through with no effect.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.listeners;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.npc.ServerNPC;
import me.Pelvivex.NetworkManagerBridge.utils.files.npc.ServerNPCsJson;

import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Sends a player who clicks a server NPC to that NPC's server.
 */
public class NPCListener implements Listener {

    private final NetworkManagerBridge networkManagerBridge;

    public NPCListener(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @EventHandler
    public void onNPCRightClick(NPCRightClickEvent event) {
        ServerNPCsJson serverNPCsJson = getNetworkManagerBridge().getJsonFileManager().getServerNPCsJson();
        int npcID = event.getNPC().getId();
        // Only ids registered in the JSON data lead to a transfer, so the lookup below is reached
        // just for known NPCs.
        if (serverNPCsJson.serverNPCExists(npcID)) {
            // The NPC map is keyed by the same Citizens id that was checked above.
            ServerNPC serverNPC = serverNPCsJson.getServerNPCs().get(npcID);
            getNetworkManagerBridge().getBungeeUtils().sendConnect(event.getClicker(), serverNPC.getServerName());
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
