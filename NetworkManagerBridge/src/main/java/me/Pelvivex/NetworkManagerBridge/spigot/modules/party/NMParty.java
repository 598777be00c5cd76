/*
 * Holds a party's owner and member UUIDs, which PartyManager searches to find the party a given
 * player owns or belongs to.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.party;

import java.util.Set;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

/**
 * A party: its owner and the uuids of its members.
 */
public class NMParty {

    private final Player partyOwner;
    /**
     * PartyManager checks the owner separately, so this set need not contain the owner's UUID.
     */
    private final Set<UUID> members;

    public NMParty(Player partyOwner, Set<UUID> members) {
        this.partyOwner = partyOwner;
        this.members = members;
    }

    public Player getPartyOwner() {
        return partyOwner;
    }

    public Set<UUID> getMembers() {
        return members;
    }

}
