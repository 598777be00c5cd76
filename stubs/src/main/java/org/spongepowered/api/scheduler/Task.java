// Stand-in for the Sponge API 7: a submitted task, and the builder that submits one.
package org.spongepowered.api.scheduler;

public interface Task {

    /**
     * Stops the task from running again; false when it could not be stopped (it ran, or was stopped).
     */
    boolean cancel();

    interface Builder {

        Builder execute(Runnable runnable);

        /**
         * Runs the task off the server thread.
         */
        Builder async();

        Builder delayTicks(long ticks);

        /**
         * Repeats the task every so many ticks; 0, the default, runs it once.
         */
        Builder intervalTicks(long ticks);

        Task submit(Object plugin);
    }
}
