package me.Pelvivex.NetworkManagerBridge.utils.schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import me.Pelvivex.NetworkManagerBridge.sponge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.Scheduler;

import org.spongepowered.api.scheduler.Task;

/**
 * The Scheduler on Sponge's task builder. Periods and delays are given in seconds (20 ticks each);
 * repeating and delayed tasks run on the main thread. Sponge names its tasks by UUID, so repeating
 * tasks are kept here under the int id that runRepeating hands out.
 */
public class SpongeScheduler implements Scheduler {

    private final NetworkManagerBridge networkManagerBridge;
    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<Integer, Task> repeatingTasks = new ConcurrentHashMap<>();

    public SpongeScheduler(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void runAsync(Runnable runnable, Boolean sameThread) {
        if (sameThread)
            runnable.run();
        else
            getNetworkManagerBridge().getGame().getScheduler().createTaskBuilder().execute(runnable).async().submit(getNetworkManagerBridge());
    }

    @Override
    public int runRepeating(Runnable runnable, int period) {
        int id = nextId.incrementAndGet();
        repeatingTasks.put(id, getNetworkManagerBridge().getGame().getScheduler().createTaskBuilder().execute(runnable).intervalTicks(period * 20L).submit(getNetworkManagerBridge()));
        return id;
    }

    @Override
    public void runDelayed(Runnable runnable, long delay) {
        getNetworkManagerBridge().getGame().getScheduler().createTaskBuilder().execute(runnable).delayTicks(delay * 20L).submit(getNetworkManagerBridge());
    }

    @Override
    public void stopRepeating(int id) {
        Task task = repeatingTasks.remove(id);
        if (task != null)
            task.cancel();
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
