// Stand-in for Citizens: the plug-in itself, holding the server's NPC registry.
package net.citizensnpcs;

import net.citizensnpcs.api.CitizensPlugin;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.plugin.java.JavaPlugin;

public class Citizens extends JavaPlugin implements CitizensPlugin {

    private final NPCRegistry npcRegistry = new NPCRegistry();

    @Override
    public NPCRegistry getNPCRegistry() {
        return npcRegistry;
    }
}
