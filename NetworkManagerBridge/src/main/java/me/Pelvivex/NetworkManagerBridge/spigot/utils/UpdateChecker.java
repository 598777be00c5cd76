/*
 * Asks the Spigot update endpoint for the plugin's published version, compares it with the version
 * in the plugin description, and reports the outcome to the console. getNMVersionFromSpigot is a
 * blocking network call and the only place that sets updateAvailable and latestVersion, so the
 * getters show their defaults until it has run.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

public class UpdateChecker {
    
    private final NetworkManagerBridge networkManagerBridge;
    private String currentversion;
    /**
     * Stays empty unless a differing remote version was seen.
     */
    private String latestVersion = "";
    private boolean updateAvailable = false;
    
    public UpdateChecker(NetworkManagerBridge networkManagerBridge){
        this.networkManagerBridge = networkManagerBridge;
        currentversion = getNetworkManagerBridge().getDescription().getVersion();
    }
    
    public String getNMVersionFromSpigot(){
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://api.spigotmc.org/legacy/update.php?resource=44334").openConnection();
            // Milliseconds, applied separately to connecting and to reading.
            int timed_out = 1250;
            connection.setConnectTimeout(timed_out);
            connection.setReadTimeout(timed_out);
            // Only the first line of the reply is read. An empty reply gives null, the equals call
            // below then throws, and the catch reports a failed check.
            String spigotPluginVersion = new BufferedReader(new InputStreamReader(connection.getInputStream())).readLine();
            // Any text difference counts as an update, for example remote 2.3.0 against local
            // 2.2.0.
            if(!spigotPluginVersion.equals(currentversion)){
                updateAvailable = true;
                latestVersion = spigotPluginVersion;
                getNetworkManagerBridge().msg("console", "§c|  §7There is an new update of NetworkManagerBridge available. " + spigotPluginVersion);
                getNetworkManagerBridge().msg("console", "§c|  §7You're running NetworkManagerBridge Version: " + currentversion);
                return spigotPluginVersion;
            }else{
                connection.disconnect();
                getNetworkManagerBridge().msg("console", "§c|  §7You're running the latest NetworkManagerBridge Version: " + currentversion);
            }
        } catch (Exception ex) {
            /* No connection or any other problem */
            getNetworkManagerBridge().msg("console", "§c|  §7Failed to check for a update on spigot.");
        }
        // Reached when the versions match or the check failed.
        return null;
    }
    
    public boolean isUpdateAvailable(){
        return updateAvailable;
    }
    
    public String getLatestVersion() {
        return latestVersion;
    }

    public String getCurrentversion() {
        return currentversion;
    }
    
    private NetworkManagerBridge getNetworkManagerBridge(){
        return networkManagerBridge;
    }
    
}
