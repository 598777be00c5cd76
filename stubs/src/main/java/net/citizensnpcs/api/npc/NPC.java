// Stand-in for Citizens: one NPC, with its id and the name shown above it.
package net.citizensnpcs.api.npc;

public class NPC {

    private final int id;
    private volatile String name;

    NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
