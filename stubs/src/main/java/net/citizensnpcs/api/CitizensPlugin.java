// Stand-in for Citizens: the plug-in's type, through which other plug-ins reach its NPCs.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.plugin.Plugin;

public interface CitizensPlugin extends Plugin {

    NPCRegistry getNPCRegistry();
}
