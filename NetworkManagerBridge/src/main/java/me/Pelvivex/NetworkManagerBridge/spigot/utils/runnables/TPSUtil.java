package me.Pelvivex.NetworkManagerBridge.spigot.utils.runnables;

/**
 * Scheduled to run once per server tick. It keeps the times of the last ticks, and getTPS() is the
 * tick rate over them, at most 20.
 */
public class TPSUtil implements Runnable {

    private static final int SAMPLES = 100;
    private static final long[] TICKS = new long[SAMPLES];
    private static volatile int tickCount = 0;

    @Override
    public void run() {
        TICKS[tickCount % SAMPLES] = System.nanoTime();
        tickCount++;
    }

    /**
     * 20 until two ticks have been seen.
     */
    public static double getTPS() {
        int count = tickCount;
        if (count < 2) {
            return 20.0;
        }
        int intervals = Math.min(count, SAMPLES) - 1;
        long last = TICKS[(count - 1) % SAMPLES];
        long first = TICKS[(count - 1 - intervals) % SAMPLES];
        double tps = intervals / ((last - first) / 1.0E9);
        return Math.min(tps, 20.0);
    }
}
