package me.Pelvivex.NetworkManagerBridge.utils;

import bolts.Task;
import bolts.TaskCompletionSource;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;

/**
 * Adds the jars of a folder to the class loader that loaded the plugin, so their classes resolve
 * like the plugin's own. The work is done on the calling thread, so the returned task is already
 * complete.
 */
public class DependencyLoader {

    private final NetworkManagerPlugin networkManagerPlugin;

    public DependencyLoader(NetworkManagerPlugin networkManagerPlugin) {
        this.networkManagerPlugin = networkManagerPlugin;
    }

    /**
     * The folder is created when missing. Without any jar in it the class loader is not touched and
     * the task succeeds; a jar that cannot be added fails the task.
     */
    public Task<Boolean> addResources(String folder) {
        TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        File directory = new File(folder);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File[] jars = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        try {
            if (jars != null && jars.length > 0) {
                ClassLoader classLoader = getNetworkManagerPlugin().getClass().getClassLoader();
                Method addURL = classLoader.getClass().getMethod("addURL", URL.class);
                for (File jar : jars) {
                    addURL.invoke(classLoader, jar.toURI().toURL());
                    getNetworkManagerPlugin().sendInfo("Loaded dependency " + jar.getName());
                }
            }
            task.setResult(true);
        } catch (Exception ex) {
            getNetworkManagerPlugin().sendError("Could not load the dependencies in " + folder + ": " + ex);
            task.setError(ex);
        }
        return task.getTask();
    }

    private NetworkManagerPlugin getNetworkManagerPlugin() {
        return networkManagerPlugin;
    }
}
