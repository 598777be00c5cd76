/*
 * Checks the Spigot resource API for the plugin's published version and compares it with the
 * version in the plugin description. The result is logged to the console through the plugin's msg
 * method.
 */
package me.Pelvivex.NetworkManagerBridge.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import org.bukkit.event.Listener;

public class UpdateChecker implements Listener {

    private static String latestVersion = "";
    private static boolean updateAvailable = false;
    private NetworkManagerBridge networkManagerBridge;
    /**
     * Read once from the plugin description when the object is built.
     */
    private String currentversion;

    public UpdateChecker(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
        currentversion = getNetworkManagerBridge().getDescription().getVersion();
    }

    /**
     * Returns the published version string when it differs from the running one at all, not only
     * when it is higher. Returns null when the versions match or when anything goes wrong.
     */
    public String getNMVersionFromSpigot() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=44334").openConnection();

            // Used for both the connect and the read timeout, in milliseconds.
            int timed_out = 1250;
            connection.setConnectTimeout(timed_out);
            connection.setReadTimeout(timed_out);
            // Only the first line of the response is read. An empty body gives null, and the
            // equals call then throws, which ends up in the catch below.
            String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
            if (!(spigotPluginVersion.equals(currentversion))) {
                getNetworkManagerBridge().msg("console", "§c| §7There is an new update of NetworkManagerBridge available. " + spigotPluginVersion);
                getNetworkManagerBridge().msg("console", "§c| §7You're running NetworkManagerBridge Version: " + currentversion);
                return spigotPluginVersion;
            } else {
                connection.disconnect();
                getNetworkManagerBridge().msg("console", "§c| §7You're running the latest NetworkManagerBridge Version: " + currentversion);

            }
        } catch (Exception ex) {
            // Catches every exception, including timeouts and a null version line, and logs one
            // generic failure message.
            getNetworkManagerBridge().msg("console", "§c| §7Failed to check for a update on spigot.");
        }
        return null;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
