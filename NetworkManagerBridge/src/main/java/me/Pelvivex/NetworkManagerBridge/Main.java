package me.Pelvivex.NetworkManagerBridge;

import me.Pelvivex.NetworkManagerBridge.commands.NetworkManagerBridgeCommand;
import me.Pelvivex.NetworkManagerBridge.events.LoginEvent;
import me.Pelvivex.NetworkManagerBridge.mysql.MySQL;
import me.Pelvivex.NetworkManagerBridge.permissions.PermissionManager;
import me.Pelvivex.NetworkManagerBridge.placeholders.NetworkManagerMVdWPlaceholderAPI;
import me.Pelvivex.NetworkManagerBridge.placeholders.NetworkManagerPlaceholderAPI;
import me.Pelvivex.NetworkManagerBridge.util.Methods;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    /**
     * Set first in onEnable, so the placeholder checks below and any later getInstance() calls see
     * this plugin.
     */
    private static Main instance;
    private static MySQL mySQL;
    private static PermissionManager permissionManager;

    @Override
    public void onEnable() {
        instance = this;

        // Must exist before the first permissionManager.reload(), which runs its queries through
        // Main.getMySQL().
        mySQL = new MySQL();

        // Register Events
        Bukkit.getPluginManager().registerEvents(new LoginEvent(), this);

        // Register Commands
        getCommand("nmb").setExecutor(new NetworkManagerBridgeCommand());

        // Load Permissions
        permissionManager = new PermissionManager();
        // Loads permissions once while enabling, before the placeholder hooks are set up.
        permissionManager.reload();

        // Register PlaceholderAPI if the server is using it
        if (Main.getInstance().getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new NetworkManagerPlaceholderAPI(this).hook();
        }

        // Register MVdWPlaceholderAPI if the server is using it
        if (Main.getInstance().getServer().getPluginManager().isPluginEnabled("MVdWPlaceholderAPI")) {
            new NetworkManagerMVdWPlaceholderAPI().load();
        }

        reloadPerms();

    }

    public static PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public static Main getInstance() {
        return instance;
    }

    public static MySQL getMySQL() {
        return mySQL;
    }

    public static void debug(String message) {
        if (!Methods.debug()) return;
        Bukkit.getConsoleSender().sendMessage(message);
    }

    private void reloadPerms() {
        // Runs off the main server thread, so the queries inside reload() don't hold up ticks. Delay 0
        // reloads again on the first tick, then every 2400 ticks (120 s at 20 ticks per second).
        Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable() {
            @Override
            public void run() {
                long t1 = System.currentTimeMillis();
                permissionManager.reload();
                long t2 = System.currentTimeMillis();
                Main.debug("§c|  §7Permission reload took§c " + (t2 - t1) + "ms");
            }
        }, 0, 2400);

    }
}
