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

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;

/**
 * Holds a player's stored profile data. Names, tags and punishments are resolved on demand from
 * the bridge's caches, and colour depends on live Bukkit permissions.
 */
public class NMPlayer implements Player {

    private int version, language, playtime, tagid;
    private UUID uuid;
    private String username, nickname, ip, country;
    private long firstlogin, lastlogin, lastlogout;
    private ChatColor chatColor = ChatColor.RESET;
    private boolean online;

    public NMPlayer(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Checks the shared player cache by UUID, not whether any fields on this object have been
     * filled.
     */
    public boolean exists() {
        CachedPlayer cachedPlayer = NetworkManagerBridge.getInstance().getCacheManager().getCachedPlayer();
        boolean exists = cachedPlayer.getPlayer(uuid) != null;
        return exists;
    }

    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    public int getLanguage() {
        return language;
    }
    public void setLanguage(int language) {
        this.language = language;
    }
    public int getPlaytime() {
        return this.playtime;
    }
    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }
    public int getTagId() {
        return tagid;
    }
    public UUID getUuid() {
        return this.uuid;
    }
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }
    public Boolean getOnlineState() {
        return this.online;
    }
    public void setOnlineState(Boolean online) {
        this.online = online;
    }
    public void setTagid(int tagid) {
        this.tagid = tagid;
    }
    /**
     * A tag id of 0 means no tag is assigned.
     */
    public Boolean hasTag() {
        return tagid != 0;
    }
    public String getUserName() {
        CachedValues cachedValues = NetworkManagerBridge.getInstance().getCacheManager().getCachedValues();
		// Colouring applies only when the module_playercolors value reads "1" (any case) and the
		// player is online on this server; otherwise the plain stored name is returned.
		if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1") && Bukkit.getPlayer(getUuid()) != null) {
            // The rainbow permission takes precedence over any single colour permission.
            if(hasPermission("networkmanager.color.rainbow")) {
                RainbowText rainbow = new RainbowText(getRealName());
                return rainbow.getText();
            }else {
                return returnColorCode()+this.username;
            }
		}else {
            return this.username;
        }
    }
    public void setUserName(String username) {
        this.username = username;
    }
    public String getNameColor() {
        CachedValues cachedValues = NetworkManagerBridge.getInstance().getCacheManager().getCachedValues();
		// Returns null when the colour module is off, but an empty string when it is on and the
		// player is offline or has no colour permission.
		if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")) {
			return returnColorCode();
		}else {
			return null;
		}

    }
    public String getRealName() {
        return this.username;
    }
    public String getNickName() {
        return this.nickname;
    }
    public void setNickName(String nickname) {
        this.nickname = nickname;
    }
    public String getNickNameOrUserName() {
        // An empty nickname falls back to getUserName, so the result may carry a colour prefix or
        // rainbow formatting.
        return (getNickName().equals("") ? getUserName() : getNickName());
    }
    public void setChatColor(org.bukkit.ChatColor chatColor) {
        this.chatColor = chatColor;
    }
    public org.bukkit.ChatColor getChatColor() {
        return this.chatColor;
    }
    public String getTag() {
        CachedTags cachedTags = NetworkManagerBridge.getInstance().getCacheManager().getCachedTags();
        // Emptiness is tested on the full tag list, while the loop walks only the tags for this
        // server's name; null means no tags at all or no match for the stored id.
        if(!cachedTags.getTags().isEmpty()) {
            for(Tag tag : cachedTags.getTags(NetworkManagerBridge.getInstance().getConfigManager().getServerName())) {
                if(tag.getId().equals(getTagId())) {
                    return tag.getTag();
                }
            }
            return null;
        }else {
            return null;
        }
    }
    public String getIp() {
        return this.ip;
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
        return this.firstlogin;
    }
    public void setFirstlogin(long firstlogin) {
        this.firstlogin = firstlogin;
    }
    public long getLastlogin() {
        return this.lastlogin;
    }
    public void setLastlogin(long lastlogin) {
        this.lastlogin = lastlogin;
    }
    public long getLastlogout() {
        return this.lastlogout;
    }
    public void setLastlogout(long lastlogout) {
        this.lastlogout = lastlogout;
    }
    public boolean isBanned() {
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        // Punishments with no type are skipped before the UUID is compared. Any active ban, IP ban
        // or temp ban for this UUID counts.
        for(Punishment punishment : cachedPunishment.getPunishments().values()) {
            if(punishment.getType() == null) {
                continue;
            }
            if(punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.IPBAN) || punishment.getType().equals(Punishment.Type.TEMPBAN)) {
                if(punishment.getUuid().equals(uuid)) {
                    if(punishment.isActive()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public boolean isMuted() {
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        for(Punishment punishment : cachedPunishment.getPunishments().values()) {
            if(punishment.getType() == null) {
                continue;
            }
            if(punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.IPMUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE)) {
                if(punishment.getUuid().equals(uuid)) {
                    if(punishment.isActive()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    public Punishment getActiveBan() {
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        // Returns the first active ban found in the map's iteration order, or null if there is
        // none.
        for(Punishment punishment : cachedPunishment.getPunishments().values()) {
            if(punishment.getUuid().equals(this.uuid) && punishment.getType() != null) {
                if(punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)) {
                    if(punishment.isActive()) {
                        return punishment;
                    }
                }
            }
        }
        return null;
    }
    public Punishment getActiveMute() {
        CachedPunishments cachedPunishment = NetworkManagerBridge.getInstance().getCacheManager().getCachedPunishments();
        // Returns the first active mute found in the map's iteration order, or null if there is
        // none.
        for(Punishment punishment : cachedPunishment.getPunishments().values()) {
            if(punishment.getUuid().equals(this.uuid) && punishment.getType() != null) {
                if(punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
                    if(punishment.isActive()) {
                        return punishment;
                    }
                }
            }
        }
        return null;
    }
    public List<String> getAlts() {
        CachedPlayer cachedPlayer = NetworkManagerBridge.getInstance().getCacheManager().getCachedPlayer();
        List<String> alts = new ArrayList<>();
        for(Player players : cachedPlayer.getPlayers().values()) {
            // A stored IP that contains this player's IP counts as a match. This player is
            // excluded by comparing real names, not UUIDs.
            if(players.getIp().contains(getIp())) {
                if(!players.getRealName().equals(getRealName())) {
                    alts.add(players.getRealName());
                }
            }
        }
        return alts;
    }
    public org.bukkit.entity.Player getBukkitPlayer() {
		return NetworkManagerBridge.getInstance().getServer().getPlayer(this.uuid);
    }
    /**
     * Always false when the player is not online on this server, since permissions come from the
     * live Bukkit player.
     */
    public Boolean hasPermission(String permission) {
        if(getBukkitPlayer() == null){
            return false;
        }else {
            return getBukkitPlayer().hasPermission(permission);
        }
	}
    public OfflinePlayer getBukkitOfflinePlayer() {
        return NetworkManagerBridge.getInstance().getServer().getOfflinePlayer(this.uuid);
    }
    /**
     * Delivery is addressed by real name, so colour prefixes and nicknames play no part in it.
     */
    public void sendMessage(String message) {
        NetworkManagerBridge.getInstance().msg(getRealName(), message);
    }
    public void sendMessage(BaseComponent[] baseComponents) {
        NetworkManagerBridge.getInstance().msg(getRealName(), baseComponents);
    }
    /**
     * Maps the given protocol number, not the stored version field, to a release label. Unlisted
     * numbers get the fallback text.
     */
    public String getParsedVersion(int version) {
		switch(version) {
		case 4: return "1.7.2 - 1.7.5";
		case 5: return "1.7.6 - 1.7.10";
		case 47: return "1.8.x";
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
		default: return "Snapshot or unknown version!";
		}

	}

	public String returnColorCode() {
		org.bukkit.entity.Player p = Bukkit.getPlayer(uuid);
		// offline players have no permissions to check
		if (p == null)
			return "";
		// Checks run from black to white and the first granted permission wins, so a player
		// holding both gold and red gets gold ("§6").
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
		// Online players without any colour permission get an empty prefix, the same as offline
		// ones.
		return "";
	}

    public void notifyPlayerReload() {
        // Without Redis no reload notice is sent at all.
        if(NetworkManagerBridge.getInstance().getRedis() != null) {
            NetworkManagerBridge.getInstance().sendRedisMessage("[update] "+NetworkManagerBridge.getInstance().getServerId()+" cachedplayer "+uuid);
        }
    }

    public void notifyPlayerNicknameChange() {
        // With Redis the update names the server by id; without it, the same update goes through
        // the NetworkManager plugin channel and names the server by its configured name instead.
        if(NetworkManagerBridge.getInstance().getRedis() != null) {
            NetworkManagerBridge.getInstance().sendRedisMessage("[update] "+NetworkManagerBridge.getInstance().getServerId()+" cachedplayer "+getUuid().toString()+" nickname " + getNickName());
            NetworkManagerBridge.getInstance().debug("&c|  &7Sended a NMPlayer nickname reload notification for the player: "+getRealName());
        }else {
            Methods.sendMessageToBungee("NetworkManager","[update] "+NetworkManagerBridge.getInstance().getServerName()+" cachedplayer "+getUuid().toString()+" nickname " + getNickName());
            NetworkManagerBridge.getInstance().debug("&c|  &7Sended a NMPlayer nickname reload notification for the player: "+getRealName());
        }

    }
}
