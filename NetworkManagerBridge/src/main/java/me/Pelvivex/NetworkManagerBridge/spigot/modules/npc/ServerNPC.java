package me.Pelvivex.NetworkManagerBridge.spigot.modules.npc;

/**
 * A Citizens NPC that stands for a server. The name may hold %server% and %playercount%; a null
 * name leaves the NPC's own name as it is.
 */
public class ServerNPC {

    private final Integer npcID;
    private final String serverName;
    private final String npcName;

    public ServerNPC(Integer npcID, String serverName, String npcName) {
        this.npcID = npcID;
        this.serverName = serverName;
        this.npcName = npcName;
    }

    public Integer getNpcID() {
        return npcID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getNpcName() {
        return npcName;
    }
}
