// Stand-in for the Bukkit API: the registered handlers of one event type, sorted by priority.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();
    private volatile RegisteredListener[] baked;

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /**
     * A listener already in the list is added again, whereas Bukkit throws IllegalStateException.
     */
    public synchronized void register(RegisteredListener listener) {
        handlers.add(listener);
        handlers.sort(Comparator.comparing(RegisteredListener::getPriority));
        baked = null;
    }

    public synchronized void unregister(Plugin plugin) {
        if (handlers.removeIf(l -> l.getPlugin() == plugin)) {
            baked = null;
        }
    }

    public synchronized void unregister(Listener listener) {
        if (handlers.removeIf(l -> l.getListener() == listener)) {
            baked = null;
        }
    }

    public RegisteredListener[] getRegisteredListeners() {
        RegisteredListener[] current = baked;
        if (current == null) {
            synchronized (this) {
                current = baked = handlers.toArray(new RegisteredListener[0]);
            }
        }
        return current;
    }

    /**
     * Bukkit also has unregisterAll for a Listener and with no argument.
     */
    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                list.unregister(plugin);
            }
        }
    }
}
