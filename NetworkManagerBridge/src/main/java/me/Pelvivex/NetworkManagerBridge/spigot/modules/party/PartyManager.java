package me.Pelvivex.NetworkManagerBridge.spigot.modules.party;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

/**
 * Holds the parties known to this server.
 */
public class PartyManager {

    private final List<NMParty> parties = new ArrayList<>();

    public PartyManager(NetworkManagerBridge networkManagerBridge) {
    }

    /**
     * The party the player owns or belongs to, or null.
     */
    public NMParty getPartyByPlayerUuid(UUID uuid) {
        for (NMParty party : parties) {
            if (party.getPartyOwner().getUuid().equals(uuid) || party.getMembers().contains(uuid)) {
                return party;
            }
        }
        return null;
    }
}
