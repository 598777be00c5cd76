package me.Pelvivex.NetworkManagerBridge.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class UpdateChecker implements Listener {

	/**
	 * Read during class initialisation, so the plugin instance must exist before this class is
	 * first used.
	 */
	private static String currentversion = NetworkManagerBridge.getInstance().getDescription().getVersion();
	@SuppressWarnings("unused")
	private static String latestVersion = "";
	private static boolean updateAvailable = false;
	
	/**
     * Gets the latest NM version from Spigot's Website.
     * @return the Spigot version if it differs from the running one, otherwise null
     */
    public static String getNMVersionFromSpigot() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=44334").openConnection();
            // The same limit in milliseconds applies to connecting and to reading, so a slow reply
            // cannot hold the caller for long.
            int timed_out = 1250;
            connection.setConnectTimeout(timed_out);
            connection.setReadTimeout(timed_out);
            // Only the first line of the response is used. Any string difference counts as an
            // update, including a remote version that is older.
            String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
            if (!spigotPluginVersion.equals(currentversion)) {
                Bukkit.getLogger().info("§c| §7 There is an new update of NetworkManagerBridge available. " + spigotPluginVersion);
                Bukkit.getLogger().info("§c| §7 You're running NetworkManagerBridge Version: " + currentversion);
                return spigotPluginVersion;
            }
            connection.disconnect();
            Bukkit.getLogger().info("§c| §7 You're running the latest NetworkManagerBridge Version: " + currentversion);
			return null;
        } catch (Exception ex) {
            Bukkit.getLogger().warning("§c| §7 Failed to check for a update on spigot.");
        }
		return null;
    }
    
}
