// Stand-in for the Sponge API 7: the scheduler, which builds tasks run on the server thread or asynchronously.
package org.spongepowered.api.scheduler;

public interface Scheduler {

    Task.Builder createTaskBuilder();
}
