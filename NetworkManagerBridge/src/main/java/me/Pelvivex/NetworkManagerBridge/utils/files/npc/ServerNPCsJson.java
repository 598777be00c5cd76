package me.Pelvivex.NetworkManagerBridge.utils.files.npc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.npc.ServerNPC;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

/**
 * servernpcs.json in the plugin's data folder, read once when constructed. Layout:
 * {"ServerNPCs": [{"NpcID": 1, "ServerName": "lobby", "NpcName": "&a%server% &7(%playercount%)"}]}.
 * NpcName is optional. The file starts out empty, and then isEmpty() is true.
 */
public class ServerNPCsJson extends JSONFile {

    private final HashMap<Integer, ServerNPC> serverNPCs = new HashMap<>();

    public ServerNPCsJson(NetworkManagerBridge networkManagerBridge) {
        super(networkManagerBridge.getDataFolder().getPath(), "servernpcs.json");
        JsonArray array = getValue("ServerNPCs", JsonArray.class);
        if (array != null) {
            for (JsonElement element : array) {
                JsonObject jsonObject = element.getAsJsonObject();
                ServerNPC serverNPC = new ServerNPC(jsonObject.get("NpcID").getAsInt(), jsonObject.get("ServerName").getAsString(),
                        jsonObject.has("NpcName") ? jsonObject.get("NpcName").getAsString() : null);
                serverNPCs.put(serverNPC.getNpcID(), serverNPC);
            }
        }
    }

    /**
     * Keyed by the Citizens NPC id.
     */
    public HashMap<Integer, ServerNPC> getServerNPCs() {
        return serverNPCs;
    }

    public boolean serverNPCExists(Integer npcID) {
        return serverNPCs.containsKey(npcID);
    }
}
