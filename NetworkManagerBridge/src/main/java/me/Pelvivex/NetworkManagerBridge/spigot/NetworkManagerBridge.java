/*
 * Main Spigot plugin class that starts up and shuts down the bridge and serves as the shared
 * handle other code reaches through getInstance. onLoad runs a dependency loader whose success
 * callback creates the config manager and scheduler. onEnable connects to MySQL in the background,
 * then builds the remaining managers on the main thread and registers commands, plugin channels,
 * listeners and repeating tasks. Most getters return null until that setup has run, and onDisable
 * releases what was created. Helper methods turn "console" or a player name into a CommandSender
 * for messaging.
 */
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
import me.Pelvivex.NetworkManagerBridge.spigot.commands.PermissionCommandExecutor;
import me.Pelvivex.NetworkManagerBridge.spigot.extensions.ExtensionManager;
import me.Pelvivex.NetworkManagerBridge.spigot.hooks.PluginHookManager;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.ChatListener;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.PlayerListener;
import me.Pelvivex.NetworkManagerBridge.spigot.listeners.PluginMessageListener;
import me.Pelvivex.NetworkManagerBridge.spigot.menus.MenuManager;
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
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

import redis.clients.jedis.Jedis;

public class NetworkManagerBridge extends JavaPlugin implements NetworkManagerPlugin {

	/**
	 * Set in onLoad and cleared at the end of onDisable, so getInstance returns null before load
	 * and after disable.
	 */
	private static NetworkManagerBridge instance;
	private ConfigManager configManager;
	private IMySQL mySQL;
	private Redis redis;
	private NMCacheManager cacheManager;
	private PermissionManager permissionManager;
	private JsonFileManager jsonFileManager;
	private Scheduler scheduler;
	private PartyManager partyManager;
	private MenuManager menuManager;
	private Updater updater;
	private UpdateChecker updateChecker;
	private PluginHookManager pluginHookManager;
	private ExtensionManager extensionManager;
	private ImporterManager importerManager;
	private BungeeUtils bungeeUtils;
	private String serverId;
	/**
	 * Starts as ONLINE and changes only through setServerMode.
	 */
	private ServerMode serverMode = ServerMode.ONLINE;
	/**
	 * Both version flags stay null until onEnable's setup has run.
	 */
	private Boolean isOnePointEight;
	private Boolean isOnePointThirteen;

	public static NetworkManagerBridge getInstance() {
		return instance;
	}

	@Override
	public void onLoad() {
		// Assigned before the dependency loader runs, so getInstance already works while
		// dependencies load.
		instance = this;

		new DependencyLoader(this)
				.addResources((getDataFolder().getPath()) + File.separator + "dependencies")
				.onSuccess((task -> {
					// The config manager is created only in this success callback, and later steps
					// such as loadDatabase's error path read it through getConfigManager.
					configManager = new ConfigManager(this, getDataFolder().getPath());
					scheduler = new BukkitScheduler(this);
					// Any "b" in the version string marks a beta, for example "2.0b3".
					if (getDescription().getVersion().contains("b")) {
						sendInfo("You're using a Beta version. Keep in mind this build might contain bugs.");
					}

					// Passes the loader's result on to the next step unchanged.
					return task.getResult();
				}));
	}

	@Override
	public void onEnable() {
		// The MySQL connection is made in the background, so onEnable returns before any of the
		// setup below has run. The setup itself runs on the main thread once the connection is made.
		loadDatabase()
				.onSuccess(task -> {
					// This is false only when loadDatabase caught an SQLException or
					// ClassNotFoundException.
					if (task.getResult()) {
						extensionManager = new ExtensionManager(this);

						sendInfo("Enabling extensions...");
						getExtensionManager().load();

						loadRedis();

						// getPlayer and getMessage use the cache, so they depend on this step
						// having run.
						cacheManager = new NMCacheManager(this);
						cacheManager.init();

						jsonFileManager = new JsonFileManager(this);
						jsonFileManager.init();

						NetworkManagerCommandExecutor nmCommandExecutor = new NetworkManagerCommandExecutor(this);

						getCommand("networkmanagerbridge").setExecutor(nmCommandExecutor);
						getCommand("networkmanagerbridge").setTabCompleter(nmCommandExecutor);
						// The permission manager is read at this moment, so this executor gets
						// whatever setPermissionManager has stored by this point.
						getCommand("nmperms").setExecutor(new PermissionCommandExecutor(this, getPermissionManager()));

						getServer().getConsoleSender().sendMessage("§c| §7" + "Started NetworkManagerBridge " + getDescription().getVersion());

						// Each channel gets its own PluginMessageListener instance, and each is
						// registered for both incoming and outgoing messages.
						getServer().getMessenger().registerIncomingPluginChannel(this, "NetworkManager", new PluginMessageListener(this));
						getServer().getMessenger().registerOutgoingPluginChannel(this, "NetworkManager");
						getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", new PluginMessageListener(this));
						getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

						partyManager = new PartyManager(this);

						menuManager = new MenuManager(this);

						pluginHookManager = new PluginHookManager(this);

						// A NoClassDefFoundError is swallowed so that a hook needing absent
						// classes does not stop the setup steps after it.
						try {
							pluginHookManager.init();
						} catch (NoClassDefFoundError ignored) {

						}

						importerManager = new ImporterManager(this);
						// Swallowed in the same way as the hook setup above, so setup goes on to
						// the steps below.
						try {
							importerManager.init();
						} catch (NoClassDefFoundError ignored) {

						}

						bungeeUtils = new BungeeUtils(this);

						// Reads the server implementation's package name; a package containing
						// "v1_8_R3", for example, sets the 1.8 flag.
						isOnePointEight = this.getServer().getClass().getPackage().getName().contains("v1_8");
						isOnePointThirteen = this.getServer().getClass().getPackage().getName().contains("v1_13");

						if (getConfigManager().getUpdateEnabled()) {
							updater = new Updater(this);
						}

						updateChecker = new UpdateChecker(this);
						// The update check runs once right away on an async thread, and Updater
						// then schedules it to repeat.
						if (getConfigManager().updateCheckerEnabled()) {
							runTaskAsynchronously(updateChecker::getNMVersionFromSpigot);
							Updater();
						}

						registerListeners();

						// TPSUtil runs every tick, starting after a 100-tick delay.
						getServer().getScheduler().scheduleSyncRepeatingTask(this, new TPSUtil(), 100L, 1L);

						// Joins the server name, a random number from 0 to 4999 and the current
						// epoch milliseconds with no separators, so "lobby" with 42 gives
						// "lobby42" followed by the milliseconds digits.
						serverId = getServerName() + new Random().nextInt(5000) + new Date().getTime();

						initBStats();
					} else {
						debug("§c|  §7Plugin disabled §cCould not connect with MySQL");
						// A failed connection returns false without an error, so there may be nothing to print
						if (task.getError() != null) {
							task.getError().printStackTrace();
						}
					}

					// The Boolean goes on to the continueWith step, which only checks whether the
					// task faulted.
					return task.getResult();
				}, command -> runTaskLater(command, 0))
				.continueWith(task -> {
					// A setup step that threw, or a database task that faulted, is logged here
					if (task.isFaulted()) {
						sendError("&c|  &7Could not enable NetworkManagerBridge: &c" + task.getError());
						task.getError().printStackTrace();
					}
					return null;
				});
	}

	@Override
	public void onDisable() {
		// The setter only accepts NMPermissionManager, so a value stored through it passes this
		// cast.
		if (permissionManager != null) {
			NMPermissionManager nmPermissionManager = (NMPermissionManager) getPermissionManager();
			nmPermissionManager.onDisable();
		}

		sendInfo("Disabling Extensions...");
		// Stays null when the database connection failed, because it is created only on the
		// success path.
		if (getExtensionManager() != null) {
			getExtensionManager().disable();
		}

		// Cancels every task this plugin scheduled, including the TPSUtil tick task and the
		// repeating update check.
		getServer().getScheduler().cancelTasks(this);

		getServer().getMessenger().unregisterOutgoingPluginChannel(this);
		getServer().getMessenger().unregisterIncomingPluginChannel(this);

		// The reference is cleared only when a live connection was closed.
		if (mySQL != null && mySQL.isConnected()) {
			mySQL.disconnect();
			mySQL = null;
		}

		if (redis != null) {
			redis.destroy();
			redis = null;
		}

		// Cleared last so that the shutdown steps above can still reach the instance.
		instance = null;
	}

	private Task<Boolean> loadDatabase() {
		// The MySQL object is created on the calling thread, and only init runs in the background.
		mySQL = new MySQL(this);

		// Only SQLException and ClassNotFoundException become a false result. Any other exception
		// faults the task, and the onSuccess block in onEnable is then skipped; the error is logged after it.
		return Task.callInBackground(() -> {
			try {
				mySQL.init();
			} catch (SQLException | ClassNotFoundException ex) {
				getLogger().severe(format("&c|  &7There was an issue while connecting to the MySQL Server: &c" + ex.getMessage()));
				// This config lookup runs on the background thread.
				if (getConfigManager().isDebug()) {
					ex.printStackTrace();
				}

				return false;
			}

			return true;
		});
	}

	private void loadRedis() {
		// When Redis is disabled the field stays null, and isRedisConnected checks the config flag
		// first so it does not touch the field.
		if (getConfigManager().isRedisEnabled()) {
			redis = new Redis(this, getConfigManager().getRedisHost(), getConfigManager().getRedisPort(), getConfigManager().getRedisPassword());
		}
	}

	private void registerListeners() {
		// The static listener from InventoryBuilder is registered together with this plugin's own
		// listeners.
		registerEvents(this, new PlayerListener(this), new ChatListener(this), InventoryBuilder.getListener());
	}

	private void initBStats() {
		new Metrics(this);
	}

	public void setServerMode(ServerMode serverMode) {
		this.serverMode = serverMode;
	}

	public String getServerName() {
		return getConfigManager().getServerName();
	}

	public Jedis getRedisConnection() {
		return redis.getConnection();
	}

	public Boolean isRedisConnected() {
		// Short-circuits on the config flag before asking Redis for a connection.
		return getConfigManager().isRedisEnabled() && redis.getConnection() != null;
	}

	/**
	 * Delegates to the player cache, so it needs cacheManager to be set by onEnable.
	 */
	public Player getPlayer(UUID uuid) {
		CachedPlayer cachedPlayer = getCacheManager().getCachedPlayer();
		return cachedPlayer.getPlayer(uuid);
	}

	public Player getPlayer(String s) {
		CachedPlayer cachedPlayer = getCacheManager().getCachedPlayer();
		return cachedPlayer.getPlayer(s);
	}

	@Override
	public synchronized String getMessage(String key) {
		CachedLanguages cachedLanguages = getCacheManager().getCachedLanguages();
		try {
			return cachedLanguages.getMessage(key);
		} catch (LanguageMessageNotFoundException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public synchronized String getMessage(Integer lang_id, String key){
		// Like the single-argument form, but looks the key up for the given language id.
		CachedLanguages cachedLanguages = getCacheManager().getCachedLanguages();
		try {
			return cachedLanguages.getMessage(lang_id, key);
		} catch (LanguageMessageNotFoundException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public void debug(String s) {
		if (getConfigManager().isDebug()) {
			getServer().getConsoleSender().sendMessage(format(s));
		}
	}

	@Override
	public String format(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	/**
	 * The stored value is cast back to NMPermissionManager in onDisable.
	 */
	public void setPermissionManager(NMPermissionManager permissionManager) {
		this.permissionManager = permissionManager;
	}

	public boolean isPlayerOnline(UUID uuid) {
		org.bukkit.entity.Player player = getServer().getPlayer(uuid);
		return player != null && player.isOnline();
	}

	public void msgPermissionsCMD(String sender, String message) {
		CommandSender commandSender;
		// "console" in any case selects the console; any other value is looked up with Bukkit's
		// getPlayer(String), which also accepts a partial name.
		if (sender.equalsIgnoreCase("console")) {
			commandSender = getServer().getConsoleSender();
		} else {
			commandSender = getServer().getPlayer(sender);
		}

		// An unmatched name sends nothing, with no error.
		if (commandSender != null) {

			// The short prefix is prepended, but color codes are not translated, unlike msg.
			commandSender.sendMessage(PermissionManagerBase.pluginPrefixShort + message);
		}
	}

	@Override
	public void msg(String sender, String message) {
		// Translates "&" color codes before the sender is resolved.
		message = format(message);
		CommandSender commandSender;
		if (sender.equalsIgnoreCase("console")) {
			commandSender = getServer().getConsoleSender();
		} else {
			commandSender = getServer().getPlayer(sender);
		}

		if (commandSender != null) {
			commandSender.sendMessage(message);
		}
	}

	@Override
	public void msg(String sender, BaseComponent[] message) {
		CommandSender commandSender;
		// Resolves the sender the same way as the String form, but sends components through the
		// spigot() API without color translation.
		if (sender.equalsIgnoreCase("console")) {
			commandSender = getServer().getConsoleSender();
		} else {
			commandSender = getServer().getPlayer(sender);
		}

		if (commandSender != null) {
			commandSender.spigot().sendMessage(message);
		}
	}

	@Override
	public void msg(CommandSender sender, String s) {
		// Resolves again by name; the console's name matches "console" ignoring case, so it still
		// reaches the console branch.
		msg(sender.getName(), s);
	}

	@Override
	public void msg(CommandSender sender, BaseComponent[] s) {
		msg(sender.getName(), s);
	}

	public boolean isPlayerOnline(String s) {
		// Uses an exact name match, unlike the lookup in msg.
		org.bukkit.entity.Player player = getServer().getPlayerExact(s);
		return player != null && player.isOnline();
	}

	public UUID getPlayerUUID(String s) {
		org.bukkit.entity.Player player = getServer().getPlayerExact(s);
		return player != null ? player.getUniqueId() : null;
	}

	public String getPlayerName(UUID uuid) {
		org.bukkit.entity.Player player = getServer().getPlayer(uuid);
		return player != null ? player.getName() : null;
	}

	public Map<UUID, String> getOnlinePlayers() {
		// Each call builds a new map from the players online at that moment.
		HashMap<UUID, String> players = new HashMap<>();
		for (org.bukkit.entity.Player player : getServer().getOnlinePlayers()) {
			players.put(player.getUniqueId(), player.getName());
		}
		return players;
	}

	@Override
	public void callEvent(Event event) {
		getServer().getPluginManager().callEvent(event);
	}

	@Override
	public File getNetworkManagerFolder() {
		return getDataFolder();
	}

	@Override
	public void sendInfo(String s) {
		getLogger().info(format(s));
	}

	@Override
	public void sendWarning(String s) {
		getLogger().warning(format(s));
	}

	@Override
	public void sendError(String s) {
		getLogger().severe(format(s));
	}

	public void runTaskAsynchronously(Runnable runnable) {
		getServer().getScheduler().runTaskAsynchronously(this, runnable);
	}

	public void runTaskLater(Runnable runnable, int delay) {
		getServer().getScheduler().runTaskLater(this, runnable, delay);
	}

	/**
	 * Listeners are registered for the plugin passed in, which need not be this one.
	 */
	public void registerEvents(Plugin plugin, Listener... listeners) {
		for (Listener listener : listeners) {
			getServer().getPluginManager().registerEvents(listener, plugin);
		}
	}

	private void Updater() {
		// Every 30 minutes this sync task hands the version check to an async thread; the first
		// repeat comes 30 minutes after the check onEnable already ran.
		getServer().getScheduler().scheduleSyncRepeatingTask(this, () -> runTaskAsynchronously(getUpdateChecker()::getNMVersionFromSpigot),
				Methods.getMinuteTicks(30), Methods.getMinuteTicks(30));
	}

	public BungeeUtils getBungeeUtils() {
		return bungeeUtils;
	}

	@Override
	public void registerListeners(Listener... listeners) {
		for (Listener listener : listeners) {
			registerListener(listener);
		}
	}

	@Override
	public void registerListener(Listener listener) {
		getServer().getPluginManager().registerEvents(listener, this);
	}

	@Override
	public void registerCommand(String command, BukkitCommand bukkitCommand) {
		try {
			// Reads the server's "commandMap" field by reflection; if the field is missing or
			// inaccessible the error is printed and the command is not registered.
			final Field bukkitCommandMap = this.getServer().getClass().getDeclaredField("commandMap");
			bukkitCommandMap.setAccessible(true);
			CommandMap commandMap = (CommandMap) bukkitCommandMap.get(getServer());
			// The command string is passed to CommandMap.register as its fallback prefix.
			commandMap.register(command, bukkitCommand);
			debug("&c|  &7Registered &c" + command + " &7command!");
		} catch (IllegalAccessException | NoSuchFieldException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Integer getOnlinePlayersCount() {
		return this.getServer().getOnlinePlayers().size();
	}

	public void sendRedisMessage(String message) {
		// Publishing runs off the main thread, and a null connection skips the message.
		runTaskAsynchronously(() -> {
			Jedis jedis = getRedisConnection();
			if (jedis != null) {
				jedis.publish("NetworkManager", message);
				// The connection is closed after each single publish.
				jedis.close();
			}
		});
	}

	/**
	 * Null when the dependency loader's success callback has not run.
	 */
	public ConfigManager getConfigManager() {
		return configManager;
	}

	public IMySQL getMySQL() {
		return mySQL;
	}

	public Redis getRedis() {
		return redis;
	}

	@Override
	public NMCacheManager getCacheManager() {
		return cacheManager;
	}

	@Override
	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	public JsonFileManager getJsonFileManager() {
		return jsonFileManager;
	}

	@Override
	public Scheduler getScheduler() {
		return scheduler;
	}

	public PartyManager getPartyManager() {
		return partyManager;
	}

	public MenuManager getMenuManager() {
		return menuManager;
	}

	public Updater getUpdater() {
		return updater;
	}

	public UpdateChecker getUpdateChecker() {
		return updateChecker;
	}

	public PluginHookManager getPluginHookManager() {
		return pluginHookManager;
	}

	public ExtensionManager getExtensionManager() {
		return extensionManager;
	}

	public ImporterManager getImporterManager() {
		return importerManager;
	}

	public String getServerId() {
		// Null until onEnable's setup has built it, and it changes on every enable because of the
		// random part and the timestamp.
		return serverId;
	}

	@Override
	public ServerMode getServerMode() {
		return serverMode;
	}

	public Boolean getIsOnePointEight() {
		return isOnePointEight;
	}

	public Boolean getIsOnePointThirteen() {
		return isOnePointThirteen;
	}
}
