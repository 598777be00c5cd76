package me.Pelvivex.NetworkManagerBridge.spigot;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import bolts.Task;
import org.bstats.bukkit.Metrics;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.NMCacheManager;
import me.Pelvivex.NetworkManagerBridge.spigot.commands.NetworkManagerCommandExecutor;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.PluginHookManager;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.ChatListener;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.PlayerListener;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.PluginMessageListener;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.party.PartyManager;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions.NMPermissionManager;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.permissions.PermissionManagerBase;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.BungeeUtils;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.MySQL;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.UpdateChecker;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.importers.ImporterManager;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.redis.Redis;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.runnables.TPSUtil;
import me.Pelvivex.NetworkManagerBridge.utils.DependencyLoader;
import me.Pelvivex.NetworkManagerBridge.utils.files.ConfigManager;
import me.Pelvivex.NetworkManagerBridge.utils.files.JsonFileManager;
import me.Pelvivex.NetworkManagerBridge.utils.schedulers.BukkitScheduler;
import me.Pelvivex.NetworkManagerBridge.utils.spigotsite.Updater;
import me.Pelvivex.NetworkManagerBridgeAPI.IMySQL;
import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.Scheduler;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedLanguages;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.exceptions.LanguageMessageNotFoundException;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;

public class NetworkManagerBridge extends JavaPlugin implements NetworkManagerPlugin {

    private static NetworkManagerBridge instance;

    private ConfigManager configManager;
    private IMySQL mySQL;

    private Redis redis;

    private NMCacheManager cacheManager;

    private PermissionManager permissionManager;

    private JsonFileManager jsonFileManager;

    private Scheduler scheduler;

    private PartyManager partyManager;

    private Updater updater;

    private UpdateChecker updateChecker;

    private PluginHookManager pluginHookManager;

    private ImporterManager importerManager;

    private BungeeUtils bungeeUtils;

    private ServerMode serverMode = ServerMode.ONLINE;

    private String serverId;

    private Boolean isOnePointEight;

    public static NetworkManagerBridge getInstance() {
        return instance;
    }

    @Override
    public void onLoad() {
        instance = this;
        // The config manager and scheduler are created only after the dependency resources load
        // successfully. Everything later that reads getConfigManager() depends on this having
        // happened.
        new DependencyLoader(this).addResources(getDataFolder().getPath() + File.separator + "dependencies").onSuccess(task -> {
            this.configManager = new ConfigManager(this, getDataFolder().getPath());
            this.scheduler = new BukkitScheduler(this);
            return task.getResult();
        });
    }

    @Override
    public void onEnable() {
        // Everything below runs only after the database task finishes, so onEnable returns before
        // any of it is set up. Until then, getters such as getCacheManager() and getServerId()
        // return null.
        loadDatabase().onSuccess(task -> {
            if (task.getResult()) {
                loadRedis();

                // Caches
                this.cacheManager = new NMCacheManager(this);
                this.cacheManager.init();

                // JsonFileManagers
                this.jsonFileManager = new JsonFileManager(this);
                this.jsonFileManager.init();

                // Command
                NetworkManagerCommandExecutor nmCommandExecutor = new NetworkManagerCommandExecutor(this);
                // The command must be declared in plugin.yml, or getCommand returns null.
                getCommand("networkmanagerbridge").setExecutor(nmCommandExecutor);
                getCommand("networkmanagerbridge").setTabCompleter(nmCommandExecutor);

                getServer().getConsoleSender().sendMessage("§c| §7Started NetworkManagerBridge " + getDescription().getVersion());

                // Outgoing channels must be registered before the plugin can send on them. Each
                // incoming channel gets its own listener instance.
                getServer().getMessenger().registerIncomingPluginChannel(this, "NetworkManager", new PluginMessageListener(this));
                getServer().getMessenger().registerOutgoingPluginChannel(this, "NetworkManager");

                getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", new PluginMessageListener(this));
                getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

                // Managers
                this.partyManager = new PartyManager(this);

                this.pluginHookManager = new PluginHookManager(this);

                // Hook init may touch classes from other plugins that are not installed. The
                // resulting NoClassDefFoundError is swallowed, leaving the manager constructed but
                // possibly only partly initialised.
                try {
                    this.pluginHookManager.init();
                } catch (NoClassDefFoundError ignored) {
                }

                this.importerManager = new ImporterManager(this);
                // Same as the hooks: a NoClassDefFoundError from a missing importer source is
                // swallowed.
                try {
                    this.importerManager.init();
                } catch (NoClassDefFoundError ignored) {
                }

                this.bungeeUtils = new BungeeUtils(this);

                // CraftBukkit's package name carries the server version, for example "v1_8_R3".
                // This stays null, not false, until enable succeeds.
                this.isOnePointEight = this.getServer().getClass().getPackage().getName().contains("v1_8");

                // Initialize the spigot updater
                if (getConfigManager().getUpdateEnabled())
                    this.updater = new Updater(this);

                // Initialize the update checker async
                this.updateChecker = new UpdateChecker(this);

                if (getConfigManager().updateCheckerEnabled()) {
                    // Runs one check now, without blocking the server thread. Updater() then
                    // repeats it every 30 minutes.
                    runTaskAsynchronously(this.updateChecker::getNMVersionFromSpigot);

                    Updater();
                }

                // Register listeners
                registerListeners();

                // TPS Checker
                getServer().getScheduler().scheduleSyncRepeatingTask(this, new TPSUtil(), 100L, 1L);

                // Plugin side server id
                serverId = getServerName() + new Random().nextInt(5000) + new Date().getTime();

                // Init bStats
                initBStats();
            } else {
                debug("§c|  §7Plugin disabled §cCould not connect with MySQL");
                task.getError().printStackTrace();
            }
            return task.getResult();
        });
    }

    @Override
    public void onDisable() {
        if (permissionManager != null) {
            // setPermissionManager only accepts NMPermissionManager, so this cast matches anything
            // stored through it.
            NMPermissionManager nmPermissionManager = (NMPermissionManager) getPermissionManager();
            nmPermissionManager.onDisable();
        }

        // Stops the repeating TPS and update-check tasks started in onEnable.
        getServer().getScheduler().cancelAllTasks();

        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        getServer().getMessenger().unregisterIncomingPluginChannel(this);

        // The connection is closed only when it is still open. The field is cleared, so getMySQL()
        // returns null after disable.
        if (mySQL != null && mySQL.isConnected()) {
            mySQL.disconnect();
            mySQL = null;
        }

        if (redis != null) {
            redis.destroy();
            redis = null;
        }

        // Cleared last, so getInstance() returns null once the plugin is disabled.
        instance = null;
    }

    private Task<Boolean> loadDatabase() {
        this.mySQL = new MySQL(this);
        // MySQL init runs off the server thread. Only SQLException and ClassNotFoundException
        // become false. Any other exception faults the task, and onSuccess then skips the whole
        // setup block.
        return Task.callInBackground(() -> {
            try {
                this.mySQL.init();
                return true;
            } catch (SQLException | ClassNotFoundException ex) {
                getLogger().severe(format("&c|  &7There was an issue while connecting to the MySQL Server: &c" + ex.getMessage()));
                if (getConfigManager().isDebug()) ex.printStackTrace();
                return false;
            }
        });
    }

    private void loadRedis() {
        // When Redis is disabled, redis stays null.
        if (getConfigManager().isRedisEnabled())
            redis = new Redis(this,
                    getConfigManager().getRedisHost(),
                    getConfigManager().getRedisPort(),
                    getConfigManager().getRedisPassword());
    }

    private void registerListeners() {
        registerEvents(this, new PlayerListener(this), new ChatListener(this), InventoryBuilder.getListener());
    }

    private void initBStats() {
        new Metrics(this);
    }

    /*
        Getters
     */

    @Override
    public ServerMode getServerMode() {
        return this.serverMode;
    }

    public void setServerMode(ServerMode serverMode) {
        this.serverMode = serverMode;
    }

    public IMySQL getMySQL() {
        return mySQL;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public String getServerName() {
        return getConfigManager().getServerName();
    }

    public String getServerId() {
        return serverId;
    }

    public JsonFileManager getJsonFileManager() {
        return jsonFileManager;
    }

    @Override
    public NMCacheManager getCacheManager() {
        return cacheManager;
    }

    public Jedis getRedisConnection() {
        return redis.getConnection();
    }

    public Boolean isRedisConnected() {
        // The enabled check comes first, so a disabled Redis never touches the redis field, which
        // loadRedis leaves null.
        return getConfigManager().isRedisEnabled() && redis.getConnection() != null;
    }

    public Player getPlayer(UUID uuid) {
        CachedPlayer cachedPlayer = getCacheManager().getCachedPlayer();
        return cachedPlayer.getPlayer(uuid);
    }

    public Player getPlayer(String username) {
        CachedPlayer cachedPlayer = getCacheManager().getCachedPlayer();
        return cachedPlayer.getPlayer(username);
    }

    @Override
    synchronized public String getMessage(String key) {
        CachedLanguages cachedLanguages = getCacheManager().getCachedLanguages();
        try {
            return cachedLanguages.getMessage(key);
        } catch (LanguageMessageNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    synchronized public String getMessage(Integer lang_id, String key) {
        CachedLanguages cachedLanguages = getCacheManager().getCachedLanguages();
        try {
            return cachedLanguages.getMessage(lang_id, key);
        } catch (LanguageMessageNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void debug(String message) {
        if (getConfigManager().isDebug()) getServer().getConsoleSender().sendMessage(format(message));
    }

    @Override
    public String format(String message) {
        // Converts '&' codes into Bukkit's colour codes.
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public void setPermissionManager(NMPermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public PluginHookManager getPluginHookManager() {
        return pluginHookManager;
    }

    public ImporterManager getImporterManager() {
        return importerManager;
    }

    public PartyManager getPartyManager() {
        return partyManager;
    }

    public Updater getUpdater() {
        return updater;
    }

    public boolean isPlayerOnline(UUID uuid) {
        org.bukkit.entity.Player player = getServer().getPlayer(uuid);
        return player != null && player.isOnline();
    }

    public void msgPermissionsCMD(final String sender, String message) {
        CommandSender commandSender;
        // Any casing of "console" picks the console. Unknown or offline names resolve to null, and
        // the message is then dropped without notice.
        if (sender.equalsIgnoreCase("console"))
            commandSender = getServer().getConsoleSender();
        else
            commandSender = getServer().getPlayer(sender);

        if (commandSender != null)
            commandSender.sendMessage(PermissionManagerBase.pluginPrefixShort + message);
    }

    @Override
    public void msg(final String sender, String message) {
        // Only this variant translates '&' colour codes. msgPermissionsCMD and the BaseComponent
        // variant send text unchanged.
        message = format(message);

        CommandSender commandSender;
        if (sender.equalsIgnoreCase("console"))
            commandSender = getServer().getConsoleSender();
        else
            commandSender = getServer().getPlayer(sender);

        if (commandSender != null)
            commandSender.sendMessage(message);
    }

    public void msg(final String sender, BaseComponent[] message) {
        CommandSender commandSender;
        if (sender.equalsIgnoreCase("console"))
            commandSender = getServer().getConsoleSender();
        else
            commandSender = getServer().getPlayer(sender);

        if (commandSender != null)
            commandSender.spigot().sendMessage(message);
    }

    /**
     * Delegates by name. The console sender's name, "CONSOLE", matches "console"
     * case-insensitively, so the console still resolves.
     */
    public void msg(CommandSender sender, String message) {
        msg(sender.getName(), message);
    }

    public void msg(CommandSender sender, BaseComponent[] message) {
        msg(sender.getName(), message);
    }

    public boolean isPlayerOnline(String username) {
        // Exact name match, unlike a prefix lookup.
        org.bukkit.entity.Player player = getServer().getPlayerExact(username);
        return player != null && player.isOnline();
    }

    public UUID getPlayerUUID(String username) {
        org.bukkit.entity.Player player = getServer().getPlayerExact(username);
        return player != null ? player.getUniqueId() : null;
    }

    public String getPlayerName(UUID uuid) {
        org.bukkit.entity.Player player = getServer().getPlayer(uuid);
        return player != null ? player.getName() : null;
    }

    public Map<UUID, String> getOnlinePlayers() {
        // Builds a fresh snapshot on each call, so later joins or quits do not change the returned
        // map.
        Map<UUID, String> players = new HashMap<>();
        for (org.bukkit.entity.Player player : getServer().getOnlinePlayers())
            players.put(player.getUniqueId(), player.getName());
        return players;
    }

    public void runTaskAsynchronously(Runnable runnable) {
        getServer().getScheduler().runTaskAsynchronously(this, runnable);
    }

    /**
     * The delay is in server ticks.
     */
    public void runTaskLater(Runnable runnable, int delay) {
        getServer().getScheduler().runTaskLater(this, runnable, delay);
    }

    public void registerEvents(Plugin plugin, Listener... listeners) {
        for (Listener listener : listeners)
            getServer().getPluginManager().registerEvents(listener, plugin);
    }

    public Redis getRedis() {
        return redis;
    }

    public Boolean isOnePointEight() {
        return isOnePointEight;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    private void Updater() {
        // The repeating task is synchronous and first fires after one interval. It only hands the
        // Spigot lookup to an async task.
        getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> {
            runTaskAsynchronously(getUpdateChecker()::getNMVersionFromSpigot);
        }, Methods.getMinuteTicks(30), Methods.getMinuteTicks(30));
    }

    public BungeeUtils getBungeeUtils() {
        return bungeeUtils;
    }

    public void registerCommand(String command, CommandExecutor commandExecutor) {
        // Same precondition: the command must be declared in plugin.yml.
        getCommand(command).setExecutor(commandExecutor);
    }

    public void registerNewCommand(String command, BukkitCommand bukkitCommand) {
        try {
            Field bukkitCommandMap = getServer().getClass().getDeclaredField("commandMap");
            bukkitCommandMap.setAccessible(true);
            CommandMap commandMap = (CommandMap) bukkitCommandMap.get(getServer());
            // The first argument of CommandMap.register is the fallback prefix, so the command is
            // also reachable as "command:command". Reflection on the server's "commandMap" field
            // lets commands be added without declaring them in plugin.yml. A failure is only
            // printed.
            commandMap.register(command, bukkitCommand);
            debug("&c|  &7Registered &c" + command + " &7command!");
        } catch (IllegalAccessException | NoSuchFieldException ex) {
            ex.printStackTrace();
        }
    }

    public void sendRedisMessage(String json) {
        runTaskAsynchronously(() -> {
            Jedis jedis = getRedisConnection();
            if (jedis != null) {
                // Publishes on the "NetworkManager" channel asynchronously. The connection is
                // closed right after each message.
                jedis.publish("NetworkManager", json);
                jedis.close();
            }
        });
    }

}
