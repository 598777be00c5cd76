/*
 * Asks the Spigot update API for the published plugin version, compares it with the version in the
 * plugin description, and logs the result.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import org.bukkit.Bukkit;
import org.bukkit.event.Listener;

public class UpdateChecker implements Listener {

    private static String latestVersion = "";
    private static boolean updateAvailable = false;
    private String currentversion;
    private NetworkManagerBridge networkManagerBridge;

    public UpdateChecker(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        this.currentversion = getNetworkManagerBridge().getDescription().getVersion();
    }

    /**
     * Returns the published version whenever it differs from the running one by exact string
     * comparison, so an older or differently formatted published string also counts. Returns null
     * when the versions match or the request fails.
     */
    public String getNMVersionFromSpigot() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=44334").openConnection();
            // The same value sets both the connect and the read timeout, in milliseconds.
            int timed_out = 1250;
            connection.setConnectTimeout(timed_out);
            connection.setReadTimeout(timed_out);
            // Only the first line of the response is read. A null line makes equals throw, and the
            // catch turns that into the warning and a null result.
            String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
            if (!spigotPluginVersion.equals(this.currentversion)) {
                Bukkit.getLogger().info("§c| §7 There is an new update of NetworkManagerBridge available. " + spigotPluginVersion);
                Bukkit.getLogger().info("§c| §7 You're running NetworkManagerBridge Version: " + this.currentversion);
                return spigotPluginVersion;
            } else {
                connection.disconnect();
                Bukkit.getLogger().info("§c| §7 You're running the latest NetworkManagerBridge Version: " + this.currentversion);
            }
        } catch (Exception ex) {
            Bukkit.getLogger().warning("§c| §7 Failed to check for a update on spigot.");
        }
        return null;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }

}
