// Stand-in for Citizens: the NPCs of the server, by id.
package net.citizensnpcs.api.npc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NPCRegistry {

    private final Map<Integer, NPC> npcs = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    /**
     * Creates an NPC with the next free id, starting at 0.
     */
    public NPC createNPC(String name) {
        NPC npc = new NPC(nextId.getAndIncrement(), name);
        npcs.put(npc.getId(), npc);
        return npc;
    }

    /**
     * The NPC with that id, or null.
     */
    public NPC getById(int id) {
        return npcs.get(id);
    }
}
