// Stand-in for the Bukkit server's plug-in class loader: one per plug-in, parent = the server's loader, sees the other plug-ins' classes.
package standin.server;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class PluginClassLoader extends URLClassLoader {
    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<PluginClassLoader> loaders;

    public PluginClassLoader(URL url, ClassLoader parent, List<PluginClassLoader> loaders) {
        super(new URL[] {url}, parent);
        this.loaders = loaders;
    }

    /** Public so that a plug-in can add its downloaded library jars to its own class path. */
    @Override
    public void addURL(URL url) {
        super.addURL(url);
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        try {
            return findOwnClass(name);
        } catch (ClassNotFoundException e) {
            for (PluginClassLoader other : loaders) {
                if (other != this) {
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // not in that plug-in either
                    }
                }
            }
            throw e;
        }
    }

    private Class<?> findOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }
}
