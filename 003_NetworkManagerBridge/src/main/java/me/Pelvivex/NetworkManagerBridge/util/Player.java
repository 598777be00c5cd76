package me.Pelvivex.NetworkManagerBridge.util;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedValues;
import me.Pelvivex.NetworkManagerBridge.placeholders.NetworkManagerPlaceholders;

import org.bukkit.Bukkit;

@SuppressWarnings("deprecation")
public class Player {
	
	private int version, playtime;
	private UUID uuid;
	private String username, ip, country;
	private long firstlogin, lastlogin, lastlogout;

	@SuppressWarnings("unused")
	private boolean update;

    public Player(UUID uuid) {
    	this.uuid = uuid;
	}
    
    /**
     * Looks this uuid up in the player cache. Being an instance does not mean the player is
     * cached.
     */
    public boolean exists() {
    	CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");
    	return cachedPlayer.getPlayer(uuid) != null;
    }
    
    public int getVersion() {
    	return version;
    }
    
    public int getPlaytime() {
    	return playtime;
    }
    
    public UUID getUuid() {
		return uuid;
	}

	/**
	 * Prepends the colour code only when module_playercolors is "1" and the player is online on
	 * this server, e.g. "§c" + name. getRealName always returns the bare name.
	 */
	public String getUsername() {
		CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getCacheManager().getModule("Values");
		if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")) {
			if(Bukkit.getPlayer(getUuid()) != null) {
				return returnColorCode() + username;
			}
		}
		
		return username;
	}
    
    /**
     * Returns null when the colour module is off, so callers must handle a null result.
     */
    public String getNameColor() {
    	CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getCacheManager().getModule("Values");
    	if(cachedValues.getObject("module_playercolors").toString().equalsIgnoreCase("1")) {
    		return returnColorCode();
    	}
    	
    	return null;
    }
    
    public String getRealName() {
    	return username;
    }

	public String getIp() {
		return ip;
	}
    
    public String getCountry() {
    	return country;
    }
    
    public long getFirstlogin() {
    	return firstlogin;
    }
    
    public long getLastlogin() {
    	return lastlogin;
    }
    
    public long getLastlogout() {
    	return lastlogout;
    }
    
    public void setVersion(int version) {
    	this.version = version;
    }
    
    public void setPlaytime(int playtime) {
    	this.playtime = playtime;
    }
    
    public void setUuid(UUID uuid) {
    	this.uuid = uuid;
    }
    
    public void setUsername(String username) {
    	this.username = username;
    }
    
    public void setIp(String ip) {
    	this.ip = ip;
    }
    
    public void setCountry(String country) {
    	this.country = country;
    }
    
    public void setFirstlogin(long firstlogin) {
    	this.firstlogin = firstlogin;
    }
    
    public void setLastlogin(long lastlogin) {
    	this.lastlogin = lastlogin;
    }
    
    public void setLastlogout(long lastlogout) {
    	this.lastlogout = lastlogout;
    }
    
    /**
     * Rebuilds the list name of every online player, not just this one; nothing from this instance
     * is used.
     */
    public void refreshTabList() {
		CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getCacheManager().getModule("Values");

		for (org.bukkit.entity.Player player : Bukkit.getOnlinePlayers()) {
			player.setPlayerListName(NetworkManagerPlaceholders.Placeholder(player, cachedValues.getMessage("lang_customtablist_format")));
		}
	}

    /**
     * Maps a protocol number to a version label, e.g. 47 gives "1.8.x". Any number not listed
     * gives null.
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
            default:
                return null;
        }
    }
    
    /**
     * Permissions are checked in this fixed order and the first match wins, so a player with both
     * black and red gets "§0". Returns an empty string when none match.
     */
    private String returnColorCode() {
    	org.bukkit.entity.Player p = Bukkit.getPlayer(uuid);
    	if(p.hasPermission("networkmanager.color.black"))
        	return "§0";
        
        if(p.hasPermission("networkmanager.color.dark_blue"))
        	return "§1";
        
        if(p.hasPermission("networkmanager.color.dark_green"))
        	return "§2";
        
        if(p.hasPermission("networkmanager.color.dark_aqua"))
        	return "§3";
        
        if(p.hasPermission("networkmanager.color.dark_red"))
        	return "§4";
        
        if(p.hasPermission("networkmanager.color.dark_purple"))
        	return "§5";
        
        if(p.hasPermission("networkmanager.color.gold"))
        	return "§6";
        
        if(p.hasPermission("networkmanager.color.gray"))
        	return "§7";
        
        if(p.hasPermission("networkmanager.color.dark_gray"))
        	return "§8";
        
        if(p.hasPermission("networkmanager.color.blue"))
        	return "§9";
        
        if(p.hasPermission("networkmanager.color.green"))
        	return "§a";
        
        if(p.hasPermission("networkmanager.color.aqua"))
        	return "§b";
        
        if(p.hasPermission("networkmanager.color.red"))
        	return "§c";
        
        if(p.hasPermission("networkmanager.color.light_purple"))
        	return "§d";
        
        if(p.hasPermission("networkmanager.color.yellow"))
        	return "§e";
        
        if(p.hasPermission("networkmanager.color.white"))
        	return "§f";
        
        return "";
    }

}
