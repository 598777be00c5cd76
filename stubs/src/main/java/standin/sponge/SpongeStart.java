// Stand-in for a Sponge server (the host): starts one Sponge plug-in, runs its tasks and lets players join and quit from standard input.
package standin.sponge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.inject.Inject;

import org.spongepowered.api.Game;
import org.spongepowered.api.Server;
import org.spongepowered.api.command.source.ConsoleSource;
import org.spongepowered.api.entity.living.player.Player;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.game.state.GameStartedServerEvent;
import org.spongepowered.api.event.game.state.GameStartingServerEvent;
import org.spongepowered.api.plugin.Plugin;
import org.spongepowered.api.scheduler.Scheduler;
import org.spongepowered.api.scheduler.Task;

/**
 * Usage: SpongeStart [plug-in class], the plug-in and its libraries on the class path. Reads the lines
 * "join &lt;name&gt;", "quit &lt;name&gt;" and "stop" (also at the end of input). One tick is 50 ms.
 */
public class SpongeStart implements Game, Server, ConsoleSource, Scheduler {

    private static final String PLUGIN_CLASS = "me.Pelvivex.NetworkManagerBridge.sponge.NetworkManagerBridge";

    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final ScheduledExecutorService serverThread = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "Server thread"));
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(new Thread(r, "Scheduler timer")));
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(r -> daemon(new Thread(r, "Scheduler async")));

    public static void main(String[] args) throws Exception {
        SpongeStart server = new SpongeStart();
        Object plugin = Class.forName(args.length > 0 ? args[0] : PLUGIN_CLASS).getDeclaredConstructor().newInstance();
        Plugin info = plugin.getClass().getAnnotation(Plugin.class);
        Logger logger = server.logger(info != null && !info.name().isEmpty() ? info.name() : plugin.getClass().getSimpleName());
        for (Field field : plugin.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Inject.class)) {
                field.setAccessible(true);
                // Only fields typed Game or Logger get a value here, and every other @Inject field
                // is set to null, whereas Sponge fills injected fields through its Guice injector.
                field.set(plugin, field.getType() == Game.class ? server : field.getType() == Logger.class ? logger : null);
            }
        }
        // Only these two start events ever reach the plug-in, and they go straight to its declared
        // @Listener methods without registration, while Sponge fires many more state events
        // through its event manager.
        server.serverThread.submit(() -> {
            server.callListeners(plugin, new GameStartingServerEvent() { });
            server.callListeners(plugin, new GameStartedServerEvent() { });
        }).get();
        System.out.println("[server] Started " + plugin.getClass().getName());
        server.readInput();
    }

    private void callListeners(Object plugin, Object event) {
        for (Method method : plugin.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Listener.class) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.setAccessible(true);
                    method.invoke(plugin, event);
                } catch (InvocationTargetException ex) {
                    ex.getCause().printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void readInput() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("join")) {
                String name = words[1];
                players.put(name.toLowerCase(), new Player() {
                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public void sendMessage(org.spongepowered.api.text.Text message) {
                        System.out.println("[to " + name + "] " + message.toPlain());
                    }
                });
                System.out.println("[server] " + name + " joined");
            } else if (words.length == 2 && words[0].equals("quit")) {
                System.out.println(players.remove(words[1].toLowerCase()) != null ? "[server] " + words[1] + " left" : "[server] " + words[1] + " is not online");
            } else if (!line.trim().isEmpty()) {
                System.out.println("[server] Unknown input; use join <name>, quit <name> or stop");
            }
        }
        // Input end or "stop" exits the JVM at once, without the stopping events that Sponge fires
        // to its plug-ins on shutdown.
        System.out.println("[server] Stopping");
        serverThread.shutdownNow();
        timer.shutdownNow();
        asyncPool.shutdownNow();
        System.exit(0);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getLogger(name);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private static Thread daemon(Thread thread) {
        thread.setDaemon(true);
        return thread;
    }

    @Override
    public Server getServer() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleSource getConsole() {
        return this;
    }

    @Override
    public Optional<Player> getPlayer(String name) {
        return Optional.ofNullable(players.get(name.toLowerCase()));
    }

    @Override
    public void sendMessage(org.spongepowered.api.text.Text message) {
        System.out.println("[console] " + message.toPlain());
    }

    /**
     * Tasks on the server thread run there; async ones are handed from a timer to a thread pool.
     */
    @Override
    public Task.Builder createTaskBuilder() {
        return new Task.Builder() {
            private Runnable runnable;
            private boolean async;
            private long delay;
            private long interval;

            @Override
            public Task.Builder execute(Runnable runnable) {
                this.runnable = runnable;
                return this;
            }

            @Override
            public Task.Builder async() {
                this.async = true;
                return this;
            }

            @Override
            public Task.Builder delayTicks(long ticks) {
                this.delay = ticks;
                return this;
            }

            @Override
            public Task.Builder intervalTicks(long ticks) {
                this.interval = ticks;
                return this;
            }

            // The plug-in argument is ignored here, whereas Sponge checks that it is a plug-in
            // instance and throws otherwise.
            @Override
            public Task submit(Object plugin) {
                Runnable task = runnable;
                Runnable guarded = () -> {
                    try {
                        task.run();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                };
                Runnable run = async ? () -> asyncPool.execute(guarded) : guarded;
                ScheduledExecutorService executor = async ? timer : serverThread;
                // A tick is always a fixed 50 ms of wall time here, while Sponge counts
                // synchronous delays and intervals in actual server ticks.
                ScheduledFuture<?> future = interval > 0
                        ? executor.scheduleAtFixedRate(run, delay * 50, interval * 50, TimeUnit.MILLISECONDS)
                        : executor.schedule(run, delay * 50, TimeUnit.MILLISECONDS);
                return () -> future.cancel(false);
            }
        };
    }
}
