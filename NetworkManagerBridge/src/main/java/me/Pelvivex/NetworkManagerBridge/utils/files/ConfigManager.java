/*
 * Reads plugin settings from a settings.yml file placed in the given data folder. The constructor
 * builds the Config, adds a default for each MySQL, Redis, updater, Vault, message, chat-format,
 * server-name and update-checker key, and then saves. Every getter afterwards reads one of those
 * keys back through getConfig. Most getters return text or Boolean values straight from the
 * Config, while getRedisPort and useVaultLocal convert what they read.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files;

import java.io.File;

import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;

public class ConfigManager {

    private final NetworkManagerPlugin plugin;
    private final Config config;

    /**
     * All defaults are added before the one save call at the end, so save runs once with the full
     * set of defaults in place.
     */
    public ConfigManager(final NetworkManagerPlugin plugin, final String dataFolder) {
        this.plugin = plugin;
        // The path is the data folder joined with the platform separator, so a folder "data"
        // yields "data/settings.yml" on Unix-like systems and "data\settings.yml" on Windows.
        this.config = new Config(dataFolder + File.separator + "settings.yml");
        this.config.addDefault("networkmanager.mysql.host", "localhost");
        // Port defaults are added as integers, yet getMySQLPort and getRedisPort read them with
        // getString.
        this.config.addDefault("networkmanager.mysql.port", 3306);
        this.config.addDefault("networkmanager.mysql.database", "network");
        this.config.addDefault("networkmanager.mysql.username", "manager");
        this.config.addDefault("networkmanager.mysql.password", "password");
        this.config.addDefault("networkmanager.mysql.usessl", false);
        this.config.addDefault("networkmanager.mysql.connectioncheck", false);
        this.config.addDefault("networkmanager.redis.enabled", false);
        this.config.addDefault("networkmanager.redis.host", "localhost");
        this.config.addDefault("networkmanager.redis.port", 6379);
        this.config.addDefault("networkmanager.redis.password", "password");
        this.config.addDefault("networkmanager.updater.enabled", false);
        this.config.addDefault("networkmanager.updater.username", "");
        this.config.addDefault("networkmanager.updater.password", "");
        this.config.addDefault("networkmanager.updater.2fasecret", "");
        this.config.addDefault("networkmanager.use-vaulthook", false);
        // useVaultLocal checks only for the word "local" in any letter case, and any other text
        // makes it return false.
        this.config.addDefault("networkmanager.permissions.vault_assumption", "local");
        this.config.addDefault("networkmanager.permissions.vault_offline", false);
        this.config.addDefault("networkmanager.firstjoinmessage", "disabled");
        this.config.addDefault("networkmanager.joinmessage", "disabled");
        this.config.addDefault("networkmanager.leavemessage", "disabled");
        this.config.addDefault("networkmanager.chatformat.enabled", false);
        this.config.addDefault("networkmanager.chatformat.format", "&7%playername% &c> &r%message%");
        this.config.addDefault("networkmanager.servername", "");
        this.config.addDefault("networkmanager.updatechecker", true);
        this.config.save();
    }

    /**
     * The same Config instance created in the constructor is returned every time, and every getter
     * below goes through this method.
     */
    public Config getConfig() {

        return config;
    }

    public String getMySQLHost() {

        return getConfig().getString("networkmanager.mysql.host");
    }

    /**
     * The port comes back as text, so a caller that needs a number must parse it itself.
     */
    public String getMySQLPort() {

        return getConfig().getString("networkmanager.mysql.port");
    }

    public String getMySQLDatabase() {

        return getConfig().getString("networkmanager.mysql.database");
    }

    public String getMySQLUsername() {

        return getConfig().getString("networkmanager.mysql.username");
    }

    public String getMySQLPassword() {

        return getConfig().getString("networkmanager.mysql.password");
    }

    public Boolean getMySQLUseSSL() {

        return getConfig().getBoolean("networkmanager.mysql.usessl");
    }

    public Boolean isRedisEnabled() {

        return getConfig().getBoolean("networkmanager.redis.enabled");
    }

    public String getRedisHost() {

        return getConfig().getString("networkmanager.redis.host");
    }

    /**
     * Parses the text form of the port, so a stored 6379 gives 6379, while text such as "abc" or a
     * null value makes Integer.parseInt throw NumberFormatException.
     */
    public Integer getRedisPort() {

        return Integer.parseInt(getConfig().getString("networkmanager.redis.port"));
    }

    public String getRedisPassword() {

        return getConfig().getString("networkmanager.redis.password");
    }

    public Boolean getUpdateEnabled() {

        return getConfig().getBoolean("networkmanager.updater.enabled");
    }

    public String getUpdateUserName() {

        return getConfig().getString("networkmanager.updater.username");
    }

    public String getUpdatePassword() {

        return getConfig().getString("networkmanager.updater.password");
    }

    public String getUpdate2faSecret() {

        return getConfig().getString("networkmanager.updater.2fasecret");
    }

    public Boolean useVaultHook() {

        return getConfig().getBoolean("networkmanager.use-vaulthook");
    }

    public Boolean useVaultLocal() {

        // Because equalsIgnoreCase is used, "LOCAL" and "Local" both give true, while "global"
        // gives false.
        return getConfig().getString("networkmanager.permissions.vault_assumption").equalsIgnoreCase("local");
    }

    public Boolean useVaultOffline() {

        return getConfig().getBoolean("networkmanager.permissions.vault_offline");
    }

    public String getFirstJoinMessage() {

        return getConfig().getString("networkmanager.firstjoinmessage");
    }

    public String getJoinMessage() {

        return getConfig().getString("networkmanager.joinmessage");
    }

    public String getLeaveMessage() {

        return getConfig().getString("networkmanager.leavemessage");
    }

    public Boolean isChatFormatEnabled() {

        return getConfig().getBoolean("networkmanager.chatformat.enabled");
    }

    public String getChatFormat() {

        return getConfig().getString("networkmanager.chatformat.format");
    }

    public String getServerName() {

        return getConfig().getString("networkmanager.servername");
    }

    public boolean updateCheckerEnabled() {

        return getConfig().getBoolean("networkmanager.updatechecker");
    }

    /**
     * The constructor adds no default for "networkmanager.debug", so the result depends on what
     * getBoolean returns for a key that may be absent from the file.
     */
    public boolean isDebug() {

        return getConfig().getBoolean("networkmanager.debug");
    }

    private NetworkManagerPlugin getNetworkManagerBridge() {

        return plugin;
    }

}
