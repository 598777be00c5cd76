// Stand-in for the Sponge API 7: the game, through which a plug-in reaches the server and the scheduler.
package org.spongepowered.api;

import org.spongepowered.api.scheduler.Scheduler;

public interface Game {

    Server getServer();

    Scheduler getScheduler();
}
