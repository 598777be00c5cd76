/*
 * Connects to the Spigot site through the SpigotSiteCore library, signs a user in, and uses that
 * session to list purchased resources and download newer plugin jars. The constructor builds a
 * cookie-less API object. If updates are enabled in the config, load() rebuilds it with any
 * cookies stored in the config's cookies section and then calls loginUser(). loginUser() either
 * authenticates with the configured username, password and TOTP secret and writes the new session
 * cookies back to the config, or, when no password is set, rebuilds a user from the stored
 * cookies. While the shared user field is null, updatePlugin returns at once and
 * getPurchasedResources returns an empty list.
 */
package me.Pelvivex.NetworkManagerBridge.utils.spigotsite;

import be.maximvdw.spigotsite.SpigotSiteCore;
import be.maximvdw.spigotsite.api.SpigotSiteAPI;
import be.maximvdw.spigotsite.api.exceptions.ConnectionFailedException;
import be.maximvdw.spigotsite.api.resource.Resource;
import be.maximvdw.spigotsite.api.resource.ResourceManager;
import be.maximvdw.spigotsite.api.user.User;
import be.maximvdw.spigotsite.api.user.UserManager;
import be.maximvdw.spigotsite.api.user.exceptions.InvalidCredentialsException;
import be.maximvdw.spigotsite.api.user.exceptions.TwoFactorAuthenticationException;
import be.maximvdw.spigotsite.user.SpigotUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import org.bukkit.plugin.Plugin;
import org.simpleyaml.configuration.ConfigurationSection;

public class Updater {
    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Replaced in load() when updates are enabled; otherwise it stays the no-argument
     * SpigotSiteCore built in the constructor.
     */
    private SpigotSiteAPI api;
    /**
     * Set only by loginUser(). It stays null when updates are disabled, when login fails, or when
     * neither a password nor stored cookies are present.
     */
    private SpigotUser user;

    public Updater(NetworkManagerBridge networkManagerBridge) {
        this.user = null;
        this.networkManagerBridge = networkManagerBridge;
        this.api = new SpigotSiteCore();

        if (getNetworkManagerBridge().getConfigManager().getUpdateEnabled()) {
            this.load();
        }
    }

    private void load() {
        Map<String, String> cookies = null;
        // The cookies section is copied key by key into a flat map of cookie name to value. With
        // no cookies entry in the config, the map stays null and the API is created without
        // cookies.
        Object cookiesObj = this.getNetworkManagerBridge().getConfigManager().getConfig().get("cookies");
        if (cookiesObj != null) {
            cookies = new HashMap<String, String>();
            ConfigurationSection section = this.getNetworkManagerBridge().getConfigManager().getConfig().getConfiguration().getConfigurationSection("cookies");
            for (String key : section.getKeys(false)) {
                String value = section.getString(key);
                cookies.put(key, value);
            }
        }
        this.getNetworkManagerBridge().getLogger().info("Initializing Spigot connection...");
        this.getNetworkManagerBridge().getLogger().info("This can take a while...");
        try {
            this.api = new SpigotSiteCore(cookies);
            this.getNetworkManagerBridge().getLogger().info("Spigot Site Core initialized!");
            this.loginUser();
        }
        catch (Exception ex) {
            // Reached when creating the core or running loginUser() throws past its own handlers.
            // The stack trace is printed only in debug mode.
            this.getNetworkManagerBridge().getLogger().severe("Could not load Spigot Core!");
            if (this.getNetworkManagerBridge().getConfigManager().isDebug()) {
                ex.printStackTrace();
            }
        }
    }

    private void loginUser() {
        final String username = this.getNetworkManagerBridge().getConfigManager().getUpdateUserName();
        final String password = this.getNetworkManagerBridge().getConfigManager().getUpdatePassword();
        final String totpSecret = this.getNetworkManagerBridge().getConfigManager().getUpdate2faSecret();
        final Object cookiesObj = this.getNetworkManagerBridge().getConfigManager().getConfig().get("cookies");
        try {
            // A non-empty password takes priority over stored cookies. After a fresh login, its
            // cookies overwrite the cookies section and the config is saved, so load() can pass
            // them to the core on the next start.
            if (!password.equals("")) {
                this.getNetworkManagerBridge().getLogger().info("Logging in with: " + username);
                this.user = this.authenticate(username, password, totpSecret);
                this.getNetworkManagerBridge().getLogger().info("Successfully logged in! ID=" + this.user.getUserId());
                this.getNetworkManagerBridge().getLogger().info("Adding cookies to settings.yml ...");
                this.getNetworkManagerBridge().getConfigManager().getConfig().set("cookies", this.user.getCookies());
                this.getNetworkManagerBridge().getConfigManager().getConfig().save();
                this.getNetworkManagerBridge().getLogger().info("Saved the settings.yml file!");
            } else if (cookiesObj != null) {
                // No password configured: reuse the stored session cookies instead
                final Map<String, String> cookies = new HashMap<>();
                final ConfigurationSection section = this.getNetworkManagerBridge().getConfigManager().getConfig().getConfiguration().getConfigurationSection("cookies");
                for (final String key : section.getKeys(false)) {
                    final String value = section.getString(key);
                    cookies.put(key, value);
                }
                // An empty cookies section leaves user null, which leads to the "not logged in"
                // warning below.
                if (cookies.size() > 0) {
                    (this.user = new SpigotUser(username)).setCookies(cookies);
                }
            }
        }
        catch (Exception ex) {
            // Any failure in either branch ends here. user keeps whatever value it had reached, so
            // a login that succeeds but then fails while saving cookies still counts as logged in.
            this.getNetworkManagerBridge().getLogger().severe("Unable to authenticate the SpigotMC.org user!");
        }
        if (this.user != null) {
            try {
                final List<String> resources = new ArrayList<>();
                // Purchases are matched by resource name. Errors from this lookup are swallowed
                // without logging.
                for (final Resource resource : this.getPurchasedResources(this.user)) {
                    resources.add(resource.getResourceName());
                }
                if (!resources.contains("NetworkManager")) {
                    this.getNetworkManagerBridge().getLogger().info(this.user.getUsername() + " did not bought NetworkManager!");
                }
            }
            catch (Exception e) {}
        } else {
            this.getNetworkManagerBridge().getLogger().warning("User is not logged in!");
        }
    }

    /**
     * Downloads only for a purchased resource whose id equals resourceId; if none matches, nothing
     * is logged or downloaded. Purchases are listed for the given user, but the resource details
     * are fetched with the stored user. A ConnectionFailedException from the purchase lookup
     * reaches the caller.
     */
    public void updatePlugin(final Plugin plugin, final int resourceId, final User user) throws ConnectionFailedException {
        if (this.getSpigotUser() == null) {
            return;
        }
        final List<Resource> premiums = this.getPurchasedResources(user);
        for (final Resource premium : premiums) {
            if (premium.getResourceId() == resourceId) {
                this.getNetworkManagerBridge().getLogger().info("Checking for new updates for: " + plugin.getDescription().getName() + " ...");
                if (this.isUpdateAvailable(plugin, resourceId)) {
                    this.getNetworkManagerBridge().getLogger().info("An update for '" + plugin.getDescription().getName() + "' is available");
                    this.getNetworkManagerBridge().getLogger().info("Getting download link ...");
                    final Resource premiumResource = this.getSpigotSiteAPI().getResourceManager().getResourceById(premium.getResourceId(), this.getSpigotUser());
                    File pluginFile = null;
                    try {
                        // The running jar's path comes from the class's code source and is
                        // URL-decoded, so escapes such as %20 become real characters. If decoding
                        // fails, pluginFile stays null.
                        pluginFile = new File(URLDecoder.decode(plugin.getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8"));
                    }
                    catch (UnsupportedEncodingException ex) {}
                    File outputFile = null;
                    try {
                        // The server installs jars from its update folder on the next restart
                        outputFile = new File(this.getNetworkManagerBridge().getServer().getUpdateFolderFile(), pluginFile.getName());
                    }
                    catch (NullPointerException e) {}
                    // If pluginFile was null, the getName() call above threw and outputFile stayed
                    // null, so these checks skip the download quietly.
                    if (pluginFile != null && outputFile != null) {
                        this.getNetworkManagerBridge().getLogger().info("Downloading '" + plugin.getDescription().getName() + "' ...");
                        // The new jar takes the current jar's file name, so a plugin loaded from
                        // plugins/NetworkManagerBridge.jar is written as NetworkManagerBridge.jar
                        // in the update folder.
                        premiumResource.downloadResource(user, outputFile);
                        this.getNetworkManagerBridge().getLogger().info("An new update for " + plugin.getDescription().getName() + " is ready to be installed on next restart!");
                    }
                } else {
                    this.getNetworkManagerBridge().getLogger().info("No update for: " + plugin.getDescription().getName() + " available.");
                }
            }
        }
    }

    public List<Resource> getPurchasedResources(final User user) throws ConnectionFailedException {
        // The guard checks the stored user, not the user argument, so no purchases are listed
        // until loginUser() has set one.
        if (this.getSpigotUser() == null) {
            return new ArrayList<Resource>();
        }
        final ResourceManager resourceManager = this.api.getResourceManager();
        return resourceManager.getPurchasedResources(user);
    }

    public SpigotUser authenticate(final String username, final String password, String totpSecret) throws InvalidCredentialsException, TwoFactorAuthenticationException, ConnectionFailedException {
        final UserManager userManager = this.api.getUserManager();
        // An empty configured secret is passed on as null rather than as an empty string.
        if (totpSecret.equals("")) {
            totpSecret = null;
        }
        return (SpigotUser)userManager.authenticate(username, password, totpSecret);
    }

    /**
     * Takes only the first line of the response body as the version text. Returns null when the
     * body is empty or when any step throws, and logs only in the second case.
     */
    public String getResourceVersionString(final int resourceId) {
        try {
            final URL url = new URL("https://api.spigotmc.org/legacy/update.php?resource=" + resourceId);
            final HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setRequestMethod("GET");
            final BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            final String versionString = in.readLine();
            if (versionString != null) {
                return versionString;
            }
        }
        catch (Exception ex) {
            this.getNetworkManagerBridge().getLogger().info("Failed to check for a update on spigot.");
        }
        return null;
    }

    public Version getResourceVersion(final int resourceId) {
        // Wraps whatever getResourceVersionString returns in a Version, including null after a
        // failed request.
        return new Version(this.getResourceVersionString(resourceId));
    }

    public boolean isUpdateAvailable(final Plugin plugin, final int resourceId) {
        final Version pluginVersion = new Version(plugin.getDescription().getVersion());
        // Reports an update only when compare, called on the installed version with the remote
        // version as its argument, returns exactly 1; any other result means no update.
        return pluginVersion.compare(this.getResourceVersion(resourceId)) == 1;
    }

    public SpigotSiteAPI getSpigotSiteAPI() {
        return this.api;
    }

    public SpigotUser getSpigotUser() {
        return this.user;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }
}
