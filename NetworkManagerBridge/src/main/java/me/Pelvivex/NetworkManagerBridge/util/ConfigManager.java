/*
 * Loads settings.yml from the plugin data folder, registers default values for MySQL, Redis, chat
 * format, server name and update checking, saves the file, and exposes typed getters over those
 * keys. The constructor must finish before any getter is used, because every getter reads the
 * Config instance it creates.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import java.io.File;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.utils.files.Config;

public class ConfigManager {

    private NetworkManagerBridge networkManagerBridge;
    private Config config;

    public ConfigManager(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        // The path is the data folder joined to settings.yml with the platform file separator.
        this.config = new Config(getNetworkManagerBridge().getDataFolder() + File.separator + "settings.yml");

        this.config.addDefault("networkmanager.mysql.host", "localhost");
        this.config.addDefault("networkmanager.mysql.port", 3306);
        this.config.addDefault("networkmanager.mysql.database", "network");
        this.config.addDefault("networkmanager.mysql.username", "manager");
        this.config.addDefault("networkmanager.mysql.password", "password");
        this.config.addDefault("networkmanager.mysql.connectioncheck", false);

        this.config.addDefault("networkmanager.redis.enabled", false);
        this.config.addDefault("networkmanager.redis.host", "localhost");
        this.config.addDefault("networkmanager.redis.port", 6379);
        this.config.addDefault("networkmanager.redis.password", "password");

        this.config.addDefault("networkmanager.chatformat.enabled", false);
        this.config.addDefault("networkmanager.chatformat.format", "&7%playername% &c> &r%message%");

        this.config.addDefault("networkmanager.servername", "");

        this.config.addDefault("networkmanager.updatechecker", true);

        // The save comes after all addDefault calls, so every default is registered before the
        // file is written.
        this.config.save();
    }

    public Config getConfig(){
        return config;
    }

    public String getMySQLHost(){
        return this.config.getString("networkmanager.mysql.host");
    }

    /**
     * The port default is stored as the number 3306 but comes back here as text, for example
     * "3306".
     */
    public String getMySQLPort(){
        return this.config.getString("networkmanager.mysql.port");
    }

    public String getMySQLDatabase(){
        return this.config.getString("networkmanager.mysql.database");
    }

    public String getMySQLUsername(){
        return this.config.getString("networkmanager.mysql.username");
    }

    public String getMySQLPassword(){
        return this.config.getString("networkmanager.mysql.password");
    }

    public Boolean isRedisEnabled(){
        return this.config.getBoolean("networkmanager.redis.enabled");
    }

    public String getRedisHost(){
        return this.config.getString("networkmanager.redis.host");
    }

    /**
     * Reads the port as text and parses it, so 6379 comes back as 6379; a non-numeric value throws
     * NumberFormatException.
     */
    public Integer getRedisPort(){
        return Integer.parseInt(this.config.getString("networkmanager.redis.port"));
    }

    public String getRedisPassword(){
        return this.config.getString("networkmanager.redis.password");
    }


    public Boolean isChatFormatEnabled(){
        return this.config.getBoolean("networkmanager.chatformat.enabled");
    }

    public String getChatFormat(){
        return this.config.getString("networkmanager.chatformat.format");
    }

    /**
     * Defaults to an empty string; Player.getTag passes this value to the tag cache to choose
     * which tags to search.
     */
    public String getServerName(){
        return this.config.getString("networkmanager.servername");
    }

    /**
     * Looks the key up through the plugin's registered ConfigManager rather than this.config
     * directly, so the plugin must already expose one when this is called.
     */
    public boolean updateCheckerEnabled(){
        return this.getNetworkManagerBridge().getConfigManager().getConfig().getBoolean("networkmanager.updatechecker");
    }

    private NetworkManagerBridge getNetworkManagerBridge(){
        return this.networkManagerBridge;
    }

}
