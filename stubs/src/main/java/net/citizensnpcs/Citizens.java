// Stand-in for Citizens: the plug-in itself, holding the server's NPC registry.
package net.citizensnpcs;

import net.citizensnpcs.api.CitizensPlugin;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.npc.NPCRegistry;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import standin.server.StandInServer;

public class Citizens extends JavaPlugin implements CitizensPlugin {

    private final NPCRegistry npcRegistry = new NPCRegistry();

    /**
     * Verbs "npc create &lt;name&gt;" (prints the new id) and "npc click &lt;player&gt; &lt;id&gt;" (the player right-clicks the NPC,
     * whose name is printed as it shows now).
     */
    @Override
    public void onEnable() {
        StandInServer.registerVerb("npc", (server, args) -> {
            if (args[0].equalsIgnoreCase("create")) {
                NPC npc = npcRegistry.createNPC(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)));
                server.print("[npc] ", "created " + npc.getId() + " \"" + npc.getName() + "\"");
                return;
            }
            Player player = server.getPlayerExact(args[1]);
            NPC npc = npcRegistry.getById(Integer.parseInt(args[2]));
            if (player == null || npc == null) {
                server.print("[npc] ", player == null ? args[1] + " is not online" : "no NPC " + args[2]);
                return;
            }
            server.print("[npc] ", player.getName() + " right-clicks " + npc.getId() + " \"" + npc.getName() + "\"");
            server.sync(() -> server.getPluginManager().callEvent(new NPCRightClickEvent(npc, player)));
        });
    }

    @Override
    public NPCRegistry getNPCRegistry() {
        return npcRegistry;
    }
}
