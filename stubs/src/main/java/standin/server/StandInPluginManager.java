// Stand-in for the Bukkit server's plug-in manager: loads plug-ins by plugin.yml, enables/disables them and dispatches events.
package standin.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;

import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();

    public StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    /** Loads every jar (and every folder holding a plugin.yml) in the folder, dependencies first, and calls onLoad. */
    public List<Plugin> loadPlugins(File folder) {
        Map<String, Object[]> found = new LinkedHashMap<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                // Folders holding a plugin.yml are loaded too; Bukkit loads only jar files.
                if (!(file.isFile() && file.getName().endsWith(".jar")) && !new File(file, "plugin.yml").isFile()) {
                    continue;
                }
                try {
                    PluginDescriptionFile description = readDescription(file);
                    // A later file with the same plug-in name replaces the earlier one without a
                    // message, unlike Bukkit, which logs the ambiguous name; the files are sorted,
                    // so the last by name wins.
                    found.put(description.getName(), new Object[] {file, description});
                } catch (Exception e) {
                    StandInServer.log(Level.SEVERE, "Could not load '" + file.getPath() + "' in folder '" + folder.getPath() + "'", e);
                }
            }
        }
        List<Plugin> result = new ArrayList<>();
        Set<String> done = new HashSet<>();
        while (!found.isEmpty()) {
            String next = null;
            for (Map.Entry<String, Object[]> entry : found.entrySet()) {
                PluginDescriptionFile d = (PluginDescriptionFile) entry.getValue()[1];
                Set<String> needs = new LinkedHashSet<>(d.getDepend());
                needs.addAll(d.getSoftDepend());
                needs.removeIf(n -> !found.containsKey(n) || n.equals(d.getName()));
                if (needs.isEmpty()) {
                    next = entry.getKey();
                    break;
                }
            }
            if (next == null) {
                next = found.keySet().iterator().next();
            }
            Object[] entry = found.remove(next);
            PluginDescriptionFile description = (PluginDescriptionFile) entry[1];
            List<String> missing = new ArrayList<>(description.getDepend());
            missing.removeIf(done::contains);
            if (!missing.isEmpty()) {
                StandInServer.log(Level.SEVERE, "Could not load '" + entry[0] + "': Unknown/missing dependency plugins: " + missing, null);
                continue;
            }
            try {
                Plugin plugin = loadPlugin((File) entry[0], description);
                done.add(description.getName());
                result.add(plugin);
            } catch (Throwable t) {
                StandInServer.log(Level.SEVERE, "Could not load '" + entry[0] + "'", t);
            }
        }
        return result;
    }

    private static PluginDescriptionFile readDescription(File file) throws Exception {
        if (file.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                return new PluginDescriptionFile(in);
            }
        }
        try (JarFile jar = new JarFile(file)) {
            if (jar.getEntry("plugin.yml") == null) {
                throw new InvalidDescriptionException(null, "Jar does not contain plugin.yml");
            }
            try (InputStream in = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                return new PluginDescriptionFile(in);
            }
        }
    }

    /** Loads one plug-in (a jar, or a folder with plugin.yml and classes) in its own class loader and calls onLoad. */
    public Plugin loadPlugin(File file, PluginDescriptionFile description) throws Exception {
        if (description == null) {
            description = readDescription(file);
        }
        if (getPlugin(description.getName()) != null) {
            throw new IllegalStateException("Ambiguous plugin name `" + description.getName() + "'");
        }
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL(), StandInServer.class.getClassLoader(), loaders);
        // The loader is never removed from the shared list, even on disable, so its classes stay
        // visible to the other plug-ins; Bukkit drops a disabled plug-in's loader.
        loaders.add(loader);
        Class<?> main = Class.forName(description.getMain(), true, loader);
        JavaPlugin plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        File dataFolder = new File(file.getParentFile(), description.getName());
        plugin.init(server, description, dataFolder, loader);
        synchronized (this) {
            plugins.put(description.getName(), plugin);
        }
        server.getLogger().info("[" + description.getName() + "] Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    @Override
    public synchronized Plugin getPlugin(String name) {
        return plugins.get(name.replace(' ', '_'));
    }

    @Override
    public synchronized Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.containsValue(plugin) && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
            server.getCommandMap().register(plugin.getDescription().getName(), pluginCommand(plugin, entry.getKey(), entry.getValue()));
        }
        server.getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        // No PluginEnableEvent is fired after enabling, unlike Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            StandInServer.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            disablePlugin(plugin);
        }
    }

    private static PluginCommand pluginCommand(Plugin plugin, String name, Map<String, Object> values) {
        PluginCommand command = new PluginCommand(name, plugin);
        Object aliases = values.get("aliases");
        List<String> list = new ArrayList<>();
        if (aliases instanceof List) {
            for (Object alias : (List<?>) aliases) {
                list.add(alias.toString());
            }
        } else if (aliases != null) {
            list.add(aliases.toString());
        }
        command.setAliases(list);
        if (values.get("description") != null) {
            command.setDescription(values.get("description").toString());
        }
        if (values.get("usage") != null) {
            command.setUsage(values.get("usage").toString());
        }
        if (values.get("permission") != null) {
            command.setPermission(values.get("permission").toString());
        }
        if (values.get("permission-message") != null) {
            command.setPermissionMessage(values.get("permission-message").toString());
        }
        return command;
    }

    public void disablePlugin(Plugin plugin) {
        // No PluginDisableEvent is fired here, unlike Bukkit.
        if (plugin.isEnabled()) {
            server.getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable t) {
                StandInServer.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", t);
            }
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        server.getMessenger().unregisterIncomingPluginChannel(plugin);
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
        HandlerList.unregisterAll(plugin);
    }

    public void disablePlugins() {
        Plugin[] all = getPlugins();
        for (int i = all.length - 1; i >= 0; i--) {
            disablePlugin(all[i]);
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            // Throws IllegalStateException where Bukkit throws IllegalPluginAccessException.
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                plugin.getLogger().severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = params[0].asSubclass(Event.class);
            method.setAccessible(true);
            getHandlerList(eventClass).register(new RegisteredListener(listener, (l, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(l, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (Throwable t) {
                    throw new EventException(t);
                }
            }, handler.priority(), plugin, handler.ignoreCancelled()));
        }
    }

    /** The HandlerList of the event class, or of the nearest superclass declaring getHandlerList(). */
    private static HandlerList getHandlerList(Class<? extends Event> type) {
        for (Class<?> c = type; c != null && Event.class.isAssignableFrom(c) && c != Event.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // look at the superclass
            } catch (Exception e) {
                throw new IllegalStateException("Could not get the handler list of " + c.getName(), e);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + type.getName() + ". Static getHandlerList method required!");
    }

    @Override
    public void callEvent(Event event) {
        // Events run on the calling thread with no check, unlike Bukkit, which throws
        // IllegalStateException when an asynchronous event is fired on the main thread or a
        // synchronous one elsewhere, and fires synchronous events under a lock.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable t) {
                Throwable cause = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                StandInServer.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }
}
