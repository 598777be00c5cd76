/*
 * Sponge entry point implementing the shared NetworkManagerPlugin interface, with startup split
 * into two phases. On GameStartingServerEvent it records the static instance and loads
 * dependencies from the mods folder, and creates the config manager and scheduler only once that
 * load succeeds. On GameStartedServerEvent it opens the MySQL connection on a background thread.
 * Console debug output depends on the config manager, so it works only after the first phase has
 * finished.
 */
package me.Pelvivex.NetworkManagerBridge.sponge;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.inject.Inject;

import bolts.Task;
import me.Pelvivex.NetworkManagerBridge.sponge.utils.MySQL;
import me.Pelvivex.NetworkManagerBridge.utils.DependencyLoader;
import me.Pelvivex.NetworkManagerBridge.utils.files.ConfigManager;
import me.Pelvivex.NetworkManagerBridge.utils.schedulers.SpongeScheduler;
import me.Pelvivex.NetworkManagerBridgeAPI.IMySQL;
import me.Pelvivex.NetworkManagerBridgeAPI.NetworkManagerPlugin;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionManager;
import me.Pelvivex.NetworkManagerBridgeAPI.Scheduler;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheManager;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.defaults.BukkitCommand;
import org.bukkit.event.Event;
import org.spongepowered.api.Game;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.game.state.GameStartedServerEvent;
import org.spongepowered.api.event.game.state.GameStartingServerEvent;
import org.spongepowered.api.plugin.Plugin;
import org.spongepowered.api.text.Text;

@Plugin(id = "networkmanagerbridge", name = "NetworkManagerBridge", version = "${version}")
public class NetworkManagerBridge implements NetworkManagerPlugin {

    @Inject
    private Game game;
    @Inject
    private Logger logger;

    private static NetworkManagerBridge instance;
    /**
     * Null until the dependency load succeeds; debug dereferences it without a check.
     */
    private ConfigManager configManager;
    /**
     * Assigned in loadDatabase before the connection attempt, so getMySQL can return an object
     * whose init has not completed yet.
     */
    private IMySQL mySQL;
    private Scheduler scheduler;

    /**
     * Fixed at ONLINE; no code here changes it.
     */
    private final ServerMode serverMode = ServerMode.ONLINE;

    @Listener
    public void onServerLoad(GameStartingServerEvent event) {
        instance = this;

        // The bolts onSuccess continuation runs only if dependency loading completed without error
        // or cancellation; otherwise configManager and scheduler stay null.
        new DependencyLoader(this).addResources("mods/NetworkManagerBridge/dependencies").onSuccess(task -> {
            configManager = new ConfigManager(this, "mods/NetworkManagerBridge");
            scheduler = new SpongeScheduler(this);
            return true;
        });
    }

    @Listener
    public void onServerStart(GameStartedServerEvent event){
        loadDatabase().onSuccess(task -> {
           // A false result means init threw SQLException. The message goes through debug, so it
           // appears only when debug output is enabled.
           if(!task.getResult()){
               debug("§c|  §7Plugin disabled §cCould not connect with MySQL");
               if(task.getError() != null) task.getError().printStackTrace();
           }
            return task.getResult();
        });
    }

    /**
     * Creates the MySQL wrapper on the calling thread, then runs init on the bolts background
     * executor. An SQLException becomes a false result after a severe log line. Any other
     * exception faults the task, and the onSuccess continuation in onServerStart then does not
     * run.
     */
    private Task<Boolean> loadDatabase(){
        mySQL = new MySQL(this);
        return Task.callInBackground(() -> {
            try {
                mySQL.init();
            } catch (SQLException ex) {
                getLogger().severe("&c|  &7There was an issue while connecting to the MySQL Server: &c" + ex.getMessage());
                return false;
            }
            return true;
        });
    }

    @Override
    public ServerMode getServerMode() {
        return this.serverMode;
    }

    @Override
    public void debug(String message) {
        // Silently drops the message unless the config debug flag is on.
        if(this.getConfigManager().isDebug())
            getGame().getServer().getConsole().sendMessage(Text.of(message));
    }

    @Override
    public PermissionManager getPermissionManager() {
        return null;
    }

    @Override
    public String getMessage(String key) {
        return null;
    }

    @Override
    public String getMessage(Integer lang_id, String key) {
        return null;
    }

    @Override
    public String format(String s) {
        return null;
    }

    @Override
    public Integer getOnlinePlayersCount() {
        return null;
    }

    @Override
    public void msg(String sender, String message) {
        // The name "console", in any case, goes to the server console. Otherwise the message
        // reaches an online player of that name, and unknown or offline names are ignored.
        if(sender.equalsIgnoreCase("console")) getGame().getServer().getConsole().sendMessage(Text.of(message));
        else if(getGame().getServer().getPlayer(sender).isPresent()) getGame().getServer().getPlayer(sender).get().sendMessage(Text.of(message));
    }

    @Override
    public void msg(String s, BaseComponent[] baseComponents) {

    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    @Override
    public CacheManager getCacheManager() {
        return null;
    }

    public IMySQL getMySQL() {
        return this.mySQL;
    }

    @Override
    public Scheduler getScheduler() {
        return this.scheduler;
    }

    @Override
    public File getNetworkManagerFolder() {
        return null;
    }

    @Override
    public void msg(CommandSender player, String message) {

    }

    @Override
    public void msg(CommandSender player, BaseComponent[] message) {

    }

    @Override
    public void sendInfo(String message) {

    }

    @Override
    public void sendWarning(String message) {

    }

    @Override
    public void sendError(String message) {

    }

    @Override
    public void registerListeners(org.bukkit.event.Listener... listeners) {

    }

    @Override
    public void registerListener(org.bukkit.event.Listener listener) {

    }

    @Override
    public void registerCommand(String name, BukkitCommand cmd) {

    }

    @Override
    public void callEvent(Event event) {

    }

    public Game getGame() {
        return game;
    }

    public Logger getLogger() {
        return logger;
    }
}
