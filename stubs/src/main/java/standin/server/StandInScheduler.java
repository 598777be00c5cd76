// Stand-in for the Bukkit server's scheduler: a main thread ticking 20 times a second and an async pool.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final BlockingQueue<Runnable> immediate = new LinkedBlockingQueue<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Craft Scheduler Thread");
        t.setDaemon(true);
        return t;
    });
    private final Thread mainThread;
    private volatile boolean running = true;
    private volatile long currentTick;

    public StandInScheduler() {
        mainThread = new Thread(this::loop, "Server thread");
        mainThread.setDaemon(true);
        mainThread.start();
    }

    public boolean isMainThread() {
        return Thread.currentThread() == mainThread;
    }

    /** Runs the job on the main thread and waits for it (runs it at once when already there). */
    public void sync(Runnable job) {
        if (isMainThread()) {
            job.run();
            return;
        }
        CompletableFuture<Void> done = new CompletableFuture<>();
        immediate.add(() -> {
            try {
                job.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        try {
            done.get(120, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException("main thread did not run the job", e);
        }
    }

    private void loop() {
        long next = System.nanoTime();
        while (running) {
            try {
                long wait = next - System.nanoTime();
                Runnable job = wait > 0 ? immediate.poll(wait, TimeUnit.NANOSECONDS) : immediate.poll();
                if (job != null) {
                    job.run();
                    continue;
                }
                next += 50_000_000L;
                tick();
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                StandInServer.log(Level.SEVERE, "Exception on the main thread", t);
            }
        }
    }

    private void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort((a, b) -> Integer.compare(a.id, b.id));
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                tasks.remove(task.id);
            }
            if (task.sync) {
                task.run();
            } else {
                async.execute(task);
            }
        }
    }

    private Task schedule(Plugin plugin, Runnable runnable, boolean sync, long delay, long period) {
        if (plugin == null || runnable == null) {
            throw new IllegalArgumentException("Plugin and task cannot be null");
        }
        if (!plugin.isEnabled()) {
            // A disabled plug-in gets an IllegalStateException here, while a real Bukkit scheduler
            // throws IllegalPluginAccessException for the same case.
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        // A period of zero or less gives a one-shot task in this stub, so runTaskTimer(plugin, r,
        // 0, 0) runs only once. A real Bukkit scheduler turns a period of 0 into 1 and repeats the
        // task every tick.
        Task task = new Task(ids.incrementAndGet(), plugin, runnable, sync, period <= 0 ? -1 : period);
        task.nextRun = currentTick + Math.max(delay, sync ? 1 : 0);
        if (!sync && delay <= 0) {
            if (period > 0) {
                task.nextRun = currentTick + period;
                tasks.put(task.id, task);
            }
            async.execute(task);
        } else {
            tasks.put(task.id, task);
        }
        return task;
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        return runTaskTimer(plugin, task, delay, period).getTaskId();
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, -1);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, true, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            task.cancelled = true;
        }
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks.values()) {
            if (task.plugin == plugin) {
                cancelTask(task.id);
            }
        }
    }

    public void cancelAllTasks() {
        for (Integer id : tasks.keySet()) {
            cancelTask(id);
        }
    }

    /** Ends the main thread and the async pool (waits a little for running async tasks). */
    public void shutdown() {
        cancelAllTasks();
        running = false;
        mainThread.interrupt();
        async.shutdownNow();
        try {
            mainThread.join(5000);
            async.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    private final class Task implements BukkitTask, Runnable {
        final int id;
        final Plugin plugin;
        final Runnable runnable;
        final boolean sync;
        final long period;
        volatile long nextRun;
        volatile boolean cancelled;

        Task(int id, Plugin plugin, Runnable runnable, boolean sync, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.sync = sync;
            this.period = period;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                runnable.run();
            } catch (Throwable t) {
                plugin.getLogger().log(Level.WARNING, "Task #" + id + " for " + plugin.getDescription().getFullName() + " generated an exception", t);
            }
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
