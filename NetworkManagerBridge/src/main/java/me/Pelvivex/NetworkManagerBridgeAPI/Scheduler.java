package me.Pelvivex.NetworkManagerBridgeAPI;

/**
 * Runs the bridge's tasks on the server platform's scheduler.
 */
public interface Scheduler {

    /**
     * Runs the task in the background, or right away on the calling thread when sameThread is true.
     */
    void runAsync(Runnable runnable, Boolean sameThread);

    /**
     * Runs the task every period seconds and returns the id that stopRepeating takes.
     */
    int runRepeating(Runnable runnable, int period);

    /**
     * Runs the task once after delay seconds.
     */
    void runDelayed(Runnable runnable, long delay);

    void stopRepeating(int id);

}
