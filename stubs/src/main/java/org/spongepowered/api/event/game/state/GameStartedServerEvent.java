// Stand-in for the Sponge API 7: the game state event of a server that has started.
package org.spongepowered.api.event.game.state;

public interface GameStartedServerEvent {
}
