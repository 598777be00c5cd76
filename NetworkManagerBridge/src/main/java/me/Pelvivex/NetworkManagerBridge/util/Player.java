/*
 * Wraps one player's stored data, keyed by UUID, and ties it to the plugin's caches and the Bukkit
 * server. Plain setters only change this object, while setTagid also pushes the new tag id to the
 * "Player" cache on an async task. Display helpers read the "Values" and "Tags" caches to choose
 * name colours, tags and the custom tab list, and the colour lookups need the player to be online
 * on this server. A repeating sync task, whose id is kept in a field, refreshes the tab list until
 * it is cancelled.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;
import me.Pelvivex.NetworkManagerBridge.placeholders.NetworkManagerPlaceholders;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Player {

    private int version;
    private int playtime;
    private int tagid;
    private UUID uuid;
    private String username;
    private String nickname;
    private String ip;
    private String country;
    private long firstlogin;
    private long lastlogin;
    private long lastlogout;
    private boolean online;
    private boolean update;
    /**
     * Id of the repeating tab-list task started by refreshTabListTask and used by
     * cancelRefreshTabListTaks; scheduling again overwrites it, which leaves the earlier task with
     * no stored id.
     */
    private int tablistscheduler;

    public Player(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * True when the "Player" cache holds an entry for this UUID, and false when that lookup
     * returns null.
     */
    public boolean exists() {
        CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getInstance().getCacheManager().getModule("Player");
        return cachedPlayer.getPlayer(this.uuid) == null ? false : true;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPlaytime() {
        return playtime;
    }

    public int getTagid() {
        return tagid;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Boolean getOnlineState() {
        return online;
    }

    public void setOnlineState(boolean online) {
        this.online = online;
    }

    /**
     * The field changes at once, but the cache write runs later on an async task, so a cache read
     * made right after this call may still return the old id.
     */
    public void setTagid(int tagid) {
        this.tagid = tagid;
        CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getInstance().getCacheManager().getModule("Player");
        Bukkit.getScheduler().runTaskAsynchronously(NetworkManagerBridge.getInstance(), () -> {
            cachedPlayer.updatePlayerTagID(this.uuid, tagid);
        });
    }

    public String getUsername() {
        CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");
        // Colours apply only when module_playercolors is "1" (case ignored) and the player is
        // online here; otherwise the bare stored name is returned.
        if (cachedValues.getObject("module_playercolors") != null && cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1") && Bukkit.getPlayer(this.getUuid()) != null) {
            return returnColorCode() + this.username;
        }
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNameColor() {
        CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");
        // Returns null when player colours are off or the player is not online here (returnColorCode
        // needs a live Bukkit player), so callers must handle null.
        if (cachedValues.getObject("module_playercolors") != null && cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1") && Bukkit.getPlayer(this.getUuid()) != null) {
            return returnColorCode();
        }
        return null;
    }

    /**
     * Returns the stored name with no colour prefix, unlike getUsername.
     */
    public String getRealName() {
        return this.username;
    }

    /**
     * Never returns null: a missing nickname comes back as an empty string.
     */
    public String getNickname() {
        if (this.nickname != null) {
            return this.nickname;
        }
        return "";
    }

    /**
     * Searches the tags for the configured server name and returns the text of the first tag whose
     * id equals this player's tag id. Returns null when the cache has no tags or none match.
     */
    public String getTag() {
        CachedTags cachedTags = (CachedTags) NetworkManagerBridge.getInstance().getCacheManager().getModule("Tags");
        // The emptiness check covers all cached tags, while the loop walks only the tags for this
        // server.
        if (!cachedTags.getTags().isEmpty()) {
            for (Tag tag : cachedTags.getTags(NetworkManagerBridge.getInstance().getConfigManager().getServerName())) {
                if (tag.getId().equals(this.getTagid())) {
                    return tag.getTag();
                }
            }
        }
        return null;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getFirstlogin() {
        return firstlogin;
    }

    public void setFirstlogin(long firstlogin) {
        this.firstlogin = firstlogin;
    }

    public long getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(long lastlogin) {
        this.lastlogin = lastlogin;
    }

    public long getLastlogout() {
        return lastlogout;
    }

    public void setLastlogout(long lastlogout) {
        this.lastlogout = lastlogout;
    }

    /**
     * Updates the list name of every online player, not only this one, by filling
     * lang_customtablist_format with placeholders for each player in turn. Does nothing unless
     * module_customtablist is "1".
     */
    public void refreshTabList() {
        CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getInstance().getCacheManager().getModule("Values");
        if (cachedValues.getObject("module_customtablist") != null && cachedValues.getObject("module_customtablist").toString().equalsIgnoreCase("1")) {
            for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
                if (player != null && player.isOnline()) {
                    player.setPlayerListName(NetworkManagerPlaceholders.Placeholder(player, cachedValues.getMessage("lang_customtablist_format")));
                }
            }
        }
    }

    public void refreshTabListTask() {
        // Runs refreshTabList on the main thread right away and then every 40 ticks.
        this.tablistscheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(NetworkManagerBridge.getInstance(), this::refreshTabList, 0L, 40L);
    }

    public void cancelRefreshTabListTaks() {
        Bukkit.getScheduler().cancelTask(this.tablistscheduler);
    }

    public org.bukkit.entity.Player getBukkitPlayer() {
        // Prefers the online player; otherwise it asks the offline player for its Player object,
        // which is null when the player is not online.
        return Bukkit.getPlayer(this.uuid) != null ? Bukkit.getPlayer(this.uuid) : this.getBukkitOfflinePlayer().getPlayer();
    }

    public OfflinePlayer getBukkitOfflinePlayer() {
        return Bukkit.getOfflinePlayer(this.uuid);
    }

    /**
     * Maps a client protocol number to a readable version range, for example 47 gives "1.8.x" and
     * 340 gives "1.12.2"; any number not listed returns null. It reads the parameter, not the
     * version field.
     */
    public String getParsedVersion(int version) {
        switch (version) {
            case 4:
                return "1.7.2 - 1.7.5";
            case 5:
                return "1.7.6 - 1.7.10";
            case 47:
                return "1.8.x";
            case 107:
                return "1.9";
            case 108:
                return "1.9.1";
            case 109:
                return "1.9.2";
            case 110:
                return "1.9.3 - 1.9.4";
            case 210:
                return "1.10.x";
            case 315:
                return "1.11";
            case 316:
                return "1.11.x";
            case 335:
                return "1.12";
            case 338:
                return "1.12.1";
            case 340:
                return "1.12.2";
            default:
                return null;
        }
    }

    /**
     * Checks the colour permissions in a fixed order and returns the section-sign code of the
     * first one held, so a player holding both gray and red gets "§7". Returns an empty string if
     * none is held, and throws if the player is not online because p is then null.
     */
    private String returnColorCode() {
        org.bukkit.entity.Player p = Bukkit.getPlayer(this.uuid);
        if (p.hasPermission("networkmanager.color.black"))
            return "§0";
        if (p.hasPermission("networkmanager.color.dark_blue"))
            return "§1";
        if (p.hasPermission("networkmanager.color.dark_green"))
            return "§2";
        if (p.hasPermission("networkmanager.color.dark_aqua"))
            return "§3";
        if (p.hasPermission("networkmanager.color.dark_red"))
            return "§4";
        if (p.hasPermission("networkmanager.color.dark_purple"))
            return "§5";
        if (p.hasPermission("networkmanager.color.gold"))
            return "§6";
        if (p.hasPermission("networkmanager.color.gray"))
            return "§7";
        if (p.hasPermission("networkmanager.color.dark_gray"))
            return "§8";
        if (p.hasPermission("networkmanager.color.blue"))
            return "§9";
        if (p.hasPermission("networkmanager.color.green"))
            return "§a";
        if (p.hasPermission("networkmanager.color.aqua"))
            return "§b";
        if (p.hasPermission("networkmanager.color.red"))
            return "§c";
        if (p.hasPermission("networkmanager.color.light_purple"))
            return "§d";
        if (p.hasPermission("networkmanager.color.yellow"))
            return "§e";
        if (p.hasPermission("networkmanager.color.white"))
            return "§f";
        return "";
    }
}
