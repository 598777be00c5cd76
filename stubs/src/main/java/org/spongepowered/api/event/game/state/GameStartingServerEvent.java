// Stand-in for the Sponge API 7: the game state event of a server that is starting.
package org.spongepowered.api.event.game.state;

public interface GameStartingServerEvent {
}
