/*
 * Base class for extensions, where subclasses implement enable and disable. The name, version,
 * author, description, main class name and NetworkManagerPlugin are supplied from outside through
 * setters. Of these, only the name has a getter.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.extensions;

import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;

/**
 * The main class of an extension jar, named by "main" in its extension.yml.
 */
public abstract class NMExtension {

    private String name;
    private String version;
    private String author;
    private String description;
    private String main;
    /**
     * Stays null until setNetworkManagerPlugin is called, because nothing in this class sets it
     * otherwise.
     */
    private NetworkManagerPlugin networkManagerPlugin;

    public abstract void enable();

    public abstract void disable();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setNetworkManagerPlugin(NetworkManagerPlugin networkManagerPlugin) {
        this.networkManagerPlugin = networkManagerPlugin;
    }

}
