/*
 * Holds one network player as a mutable set of profile fields and answers questions about that
 * player by reading the plugin's shared caches through NetworkManagerBridge.getInstance(). Display
 * names and name colors depend on the cached module_playercolors value and on the Bukkit
 * permissions of the player, if online on this server. Tags, punishments and alts are found by
 * scanning the cached collections again on every call, so results follow the cache as it stands at
 * that moment. Outgoing chat is addressed by the plain real name. Cache-update notices are
 * published over Redis when a Redis handle exists, and only the nickname notice falls back to a
 * Bungee message otherwise.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.RainbowText;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class NMPlayer implements Player {

    /**
     * Only returned by getVersion; getParsedVersion works on its own argument, not on this field.
     */
    private int version;
    private int language;
    private int playtime;
    /**
     * Zero means no tag, as hasTag tests; any other value is matched against tag ids in getTag.
     */
    private int tagid;
    /**
     * Key for every cache and Bukkit lookup in this class. It is the only field the constructor
     * sets; the others keep Java defaults (0, null, false) until a setter runs.
     */
    private java.util.UUID uuid;
    private String username;
    /**
     * getNickNameOrUserName expects this to be set, with an empty string meaning no nickname.
     */
    private String nickname;
    /**
     * Compared with the IPs of other cached players in getAlts.
     */
    private String ip;
    private String country;
    private long firstlogin;
    private long lastlogin;
    private long lastlogout;
    /**
     * Starts as RESET, unlike the other fields, so getChatColor has a usable value before
     * setChatColor is called.
     */
    private ChatColor chatColor = ChatColor.RESET;
    /**
     * Kept as a primitive, so getOnlineState reports false until setOnlineState is called.
     */
    private boolean online;

    /**
     * Only the UUID is needed to build the object; every other field has to be filled in through
     * the setters.
     */
    public NMPlayer(java.util.UUID uuid){
        this.uuid = uuid;
    }

    /**
     * Method to check if the player exists in the player cache
     * @return boolean
     */
    public boolean exists(){
        // Existence means an entry for this UUID in the player cache, regardless of whether this
        // object's own fields are filled.
        CachedPlayer cachedPlayer = NetworkManagerBridge.getInstance().getCacheManager().getCachedPlayer();
        return cachedPlayer.getPlayer(this.uuid) != null;
    }

    /*
    Get the players player version
     */
    public int getVersion(){
        return this.version;
    }

    /*
    Set the players player version
     */
    public void setVersion(int version){
        this.version = version;
    }

    /*
    Get the selected language id
     */
    public int getLanguage(){
        return this.language;
    }

    /*
    Set the selected language id
     */
    public void setLanguage(int language){
        this.language = language;
    }

    /*
    Get the players playtime
     */
    public int getPlaytime(){
        return this.playtime;
    }

    /*
    Set the players playtime
     */
    public void setPlaytime(int playtime){
        this.playtime = playtime;
    }

    /*
    Get the tag id
     */
    public int getTagId() {
        return this.tagid;
    }

    /*
    Get the player UUID
     */
    @Override
    public UUID getUuid() {
        return uuid;
    }

    /*
    Set the player UUID
     */
    @Override
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /*
    Get if the player is online
     */
    @Override
    public Boolean getOnlineState() {
        return this.online;
    }

    /*
    Set if the player is online
     */
    @Override
    public void setOnlineState(Boolean online) {
        this.online = online;
    }

    /*
    Set the tag id
     */
    @Override
    public void setTagid(int tagid) {
        this.tagid = tagid;
    }

    /*
    Check if we have a tag
     */
    @Override
    public Boolean hasTag() {
        // Any non-zero id counts, even one that matches no cached tag, so hasTag can be true while
        // getTag returns null.
        return !(this.tagid == 0);
    }

    /*
    Get the player username
     */
    @Override
    public String getUserName() {
        // Coloring applies only when module_playercolors reads "1" (a case-insensitive compare on
        // the cached object's toString) and the player is online here.
        CachedValues cachedValues = NetworkManagerBridge.getInstance().getCacheManager().getCachedValues();
        if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")){
            if(Bukkit.getPlayer(uuid) != null){
                // Rainbow takes priority over any single color permission. Example: a player with
                // networkmanager.color.rainbow gets RainbowText of the plain name; a player with
                // only networkmanager.color.red gets RED plus the name.
                if(hasPermission("networkmanager.color.rainbow")){
                    return new RainbowText(getRealName()).getText();
                }else {
                    return returnColorCode() + this.username;
                }
            }
        }
        // Reached when the module is off or the player is not online here, giving the bare stored
        // username.
        return this.username;
    }

    /*
    Set the player username
     */
    @Override
    public void setUserName(String username) {
        this.username = username;
    }

    /*
    Get the player color
     */
    @Override
    public String getNameColor() {
        // When the module is off this returns null rather than an empty string. When it is on, the
        // result can still be empty for a player who is offline or holds no color permission. The
        // rainbow permission is not considered here.
        CachedValues cachedValues = NetworkManagerBridge.getInstance().getCacheManager().getCachedValues();
        if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")){
            return returnColorCode();
        }else {
            return null;
        }
    }

    /*
    Get the real player name
     */
    @Override
    public String getRealName(){
        // Always the uncolored stored name, which is why message routing and alt comparison use it
        // instead of getUserName.
        return this.username;
    }

    /*
    Get the nickname
     */
    @Override
    public String getNickName() {
        return this.nickname;
    }

    /*
    Set the nickname
     */
    @Override
    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    /*
    Get the nickname or username
     */
    @Override
    public String getNickNameOrUserName() {
        // An empty nickname means none, so the possibly colored username comes back; a non-empty
        // nickname is returned as stored, with no color added.
        return getNickName().equals("") ? getUserName() : getNickName();
    }

    /*
    Get the chat color
     */
    public ChatColor getChatColor(){
        return chatColor;
    }

    /*
    Set the chat color
     */
    public void setChatColor(ChatColor chatColor) {
        this.chatColor = chatColor;
    }

    /*
    Get the player tag
     */
    @Override
    public String getTag() {
        // The emptiness check looks at all cached tags, but the search covers only the tags for
        // this server's configured name. A tag id that exists only for another server therefore
        // yields null.
        CachedTags cachedTags = NetworkManagerBridge.getInstance().getCacheManager().getCachedTags();
        if(!cachedTags.getTags().isEmpty()){
            for(Tag tag : cachedTags.getTags(NetworkManagerBridge.getInstance().getConfigManager().getServerName())){
                if(tag.getId().equals(getTagId())){
                    return tag.getTag();
                }
            }
        }
        return null;
    }

    /*
    Get the player ip
     */
    @Override
    public String getIp() {
        return this.ip;
    }

    /*
    Set the player ip
     */
    @Override
    public void setIp(String ip) {
        this.ip = ip;
    }

    /*
    Get the player country
     */
    @Override
    public String getCountry() {
        return this.country;
    }

    /*
    Set the player country
     */
    @Override
    public void setCountry(String country) {
        this.country = country;
    }

    /*
    Get the player first login
     */
    @Override
    public long getFirstlogin() {
        return this.firstlogin;
    }

    /*
    Set the player first login
     */
    @Override
    public void setFirstlogin(long firstlogin) {
        this.firstlogin = firstlogin;
    }

    /*
    Get the player last login
     */
    @Override
    public long getLastlogin() {
        return this.lastlogin;
    }

    /*
    Set the player last login
     */
    @Override
    public void setLastlogin(long lastlogin) {
        this.lastlogin = lastlogin;
    }

    /*
    Get the player last logout
     */
    @Override
    public long getLastlogout() {
        return this.lastlogout;
    }

    /*
    Set the player last logout
     */
    @Override
    public void setLastlogout(long lastlogout) {
        this.lastlogout = lastlogout;
    }

    /**
     * Method to check if the player is banned or not
     * @return boolean
     */
    @Override
    public boolean isBanned(){
        // Scans every cached punishment on each call. BAN, IPBAN and TEMPBAN all count, but a
        // match also needs this player's UUID and isActive, and the first hit returns true.
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        for(Punishment punishment : cachedPunishment.getPunishments().values()){
            // Entries without a type are skipped before any type comparison.
            if(punishment.getType() != null){
                if((punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.IPBAN) || punishment.getType().equals(Punishment.Type.TEMPBAN))){
                    if(punishment.getUuid().equals(this.uuid)){
                        if(punishment.isActive()){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Method to check if the player is muted or not
     * @return boolean
     */
    @Override
    public boolean isMuted(){
        // Same scan as isBanned, applied to the MUTE, IPMUTE and TEMPMUTE types.
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        for(Punishment punishment : cachedPunishment.getPunishments().values()){
            if(punishment.getType() != null){
                if((punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.IPMUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE))){
                    if(punishment.getUuid().equals(this.uuid)){
                        if(punishment.isActive()){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Method to get the current active ban punishment
     * @return Punishment
     */
    @Override
    public Punishment getActiveBan(){
        // Returns the first active ban-type punishment for this UUID in the map's iteration order,
        // or null. If several are active, which one is returned depends on that order.
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        for(Punishment punishment : cachedPunishment.getPunishments().values()){
            if(punishment.getUuid().equals(this.uuid)){
                if(punishment.getType() != null && (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN))){
                    if(punishment.isActive()){
                        return punishment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Method to get the current active mute punishment
     * @return Punishment
     */
    @Override
    public Punishment getActiveMute(){
        // Mute counterpart of getActiveBan, with the same first-match rule and null when no mute
        // is active.
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        for(Punishment punishment : cachedPunishment.getPunishments().values()){
            if(punishment.getUuid().equals(this.uuid)){
                if(punishment.getType() != null && (punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE))){
                    if(punishment.isActive()){
                        return punishment;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Method to get the IP-Alts of the player
     * @return List<String>
     */
    @Override
    public List<String> getAlts(){
        // Builds a new list on every call. Example: if this player A shares an IP with B and C
        // while D differs, the result is B and C in the order the cache map yields them.
        CachedPlayer cachedPlayer = NetworkManagerBridge.getInstance().getCacheManager().getCachedPlayer();
        List<String> alts = new ArrayList<>();
        for(Player other : cachedPlayer.getPlayers().values()){
            // Any cached player with the same IP counts. The player itself is left out by real
            // name, not by UUID.
            if(this.getIp().equals(other.getIp())){
                // Several cached entries with the same real name would each be added, so the list
                // can hold duplicates.
                if(!other.getRealName().equals(this.getRealName())){
                    alts.add(other.getRealName());
                }
            }
        }
        return alts;
    }

    /**
     * Null when the player is not online on this server; hasPermission depends on that to answer
     * false.
     */
    public org.bukkit.entity.Player getBukkitPlayer(){
        return NetworkManagerBridge.getInstance().getServer().getPlayer(this.uuid);
    }

    /**
     * An offline player gets false for every permission, so the rainbow and color checks never
     * apply to them.
     */
    public Boolean hasPermission(String permission){
        if(getBukkitPlayer() == null){
            return false;
        }else {
            return getBukkitPlayer().hasPermission(permission);
        }
    }

    /**
     * Unlike getBukkitPlayer, Bukkit returns an OfflinePlayer handle here even when the player is
     * not connected.
     */
    public OfflinePlayer getBukkitOfflinePlayer() {
        return NetworkManagerBridge.getInstance().getServer().getOfflinePlayer(this.uuid);
    }

    //Message
    @Override
    public void sendMessage(String message) {
        // The plain real name is passed, not getUserName, so color codes never end up in the
        // recipient name.
        NetworkManagerBridge.getInstance().msg(getRealName(), message);
    }

    //BaseComponent
    @Override
    public void sendMessage(BaseComponent[] component) {
        // Same routing as the String overload, used for prebuilt chat components.
        NetworkManagerBridge.getInstance().msg(getRealName(), component);
    }

    /**
     * Maps a protocol number given as the argument to a release label. For example, 340 gives
     * "1.12.2", and any unlisted number such as 341 gives the fallback text.
     */
    @Override
    public String getParsedVersion(int version) {
        // Some numbers cover a range of releases, such as 5 for 1.7.6 through 1.7.10, because
        // those releases share one number.
        switch(version){
            case 4: return "1.7.2 - 1.7.5";
            case 5: return "1.7.6 - 1.7.10";
            case 47:return "1.8.x";
            case 107: return "1.9";
            case 108: return "1.9.1";
            case 109: return "1.9.2";
            case 110: return "1.9.3 - 1.9.4";
            case 210: return "1.10.x";
            case 315: return "1.11";
            case 316: return "1.11.x";
            case 335: return "1.12";
            case 338: return "1.12.1";
            case 340: return "1.12.2";
            case 393: return "1.13";
            default: return "Snapshot or unknown version!";
        }
    }

    @Override
    public String returnColorCode() {
        // Permissions are checked in the order below, and the first one granted wins. A player
        // holding several color permissions gets the earliest one.
        // Returns an empty string when no color permission is held or the player is not online.
        org.bukkit.entity.Player p = Bukkit.getPlayer(uuid);
        // Checks Bukkit.getPlayer directly, so the player must be online on this server. Example:
        // a player holding both gold and red gets GOLD, because gold is tested first.
        if (p == null) {
            return "";
        }
        if (p.hasPermission("networkmanager.color.black")) {
            // Concatenating with "" turns the ChatColor into its formatting-code string so it can
            // be prefixed to a name.
            return ChatColor.BLACK+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_blue")) {
            return ChatColor.DARK_BLUE+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_green")) {
            return ChatColor.DARK_GREEN+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_aqua")) {
            return ChatColor.DARK_AQUA+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_red")) {
            return ChatColor.DARK_RED+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_purple")) {
            return ChatColor.DARK_PURPLE+"";
        } else
        if (p.hasPermission("networkmanager.color.gold")) {
            return ChatColor.GOLD+"";
        } else
        if (p.hasPermission("networkmanager.color.gray")) {
            return ChatColor.GRAY+"";
        } else
        if (p.hasPermission("networkmanager.color.dark_gray")) {
            return ChatColor.DARK_GRAY+"";
        } else
        if (p.hasPermission("networkmanager.color.blue")) {
            return ChatColor.BLUE+"";
        } else
        if (p.hasPermission("networkmanager.color.green")) {
            return ChatColor.GREEN+"";
        } else
        if (p.hasPermission("networkmanager.color.aqua")) {
            return ChatColor.AQUA+"";
        } else
        if (p.hasPermission("networkmanager.color.red")) {
            return ChatColor.RED+"";
        } else
        if (p.hasPermission("networkmanager.color.light_purple")) {
            return ChatColor.LIGHT_PURPLE+"";
        } else
        if (p.hasPermission("networkmanager.color.yellow")) {
            return ChatColor.YELLOW+"";
        } else
        if (p.hasPermission("networkmanager.color.white")) {
            return ChatColor.WHITE+"";
        }
        return "";
    }

    public void notifyPlayerReload(){
        // Publishes "[update] <serverId> cachedplayer <uuid>" only when a Redis handle exists;
        // without Redis nothing is sent and nothing is logged.
        if(NetworkManagerBridge.getInstance().getRedis() != null){
            NetworkManagerBridge.getInstance().sendRedisMessage("[update] " + NetworkManagerBridge.getInstance().getServerId() + " cachedplayer " + this.uuid);
        }
    }

    public void notifyPlayerNicknameChange(){
        if(NetworkManagerBridge.getInstance().getRedis() != null){
            // The nickname is appended as is, so a null nickname is sent as the text "null". The
            // Redis path names this server by getServerId.
            NetworkManagerBridge.getInstance().sendRedisMessage("[update] " + NetworkManagerBridge.getInstance().getServerId() + " cachedplayer " + this.getUuid().toString() + " nickname " + getNickName());
            NetworkManagerBridge.getInstance().debug("&c|  &7Sended a NMPlayer nickname reload notification for the player: " + getRealName());
        }else {
            // Fallback without Redis: the same update text goes to Methods.sendMessageToBungee
            // with "NetworkManager" as the first argument. This path names the server by
            // getServerName rather than getServerId, so the two paths identify the sender
            // differently.
            Methods.sendMessageToBungee("NetworkManager", null, "[update] " + NetworkManagerBridge.getInstance().getServerName() + " cachedplayer " + this.getUuid().toString() + " nickname " + getNickName());
            NetworkManagerBridge.getInstance().debug("&c|  &7Sended a NMPlayer nickname reload notification for the player: " + getRealName());
        }
    }
}
