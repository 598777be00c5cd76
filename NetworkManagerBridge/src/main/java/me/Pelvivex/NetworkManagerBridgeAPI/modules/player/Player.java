package me.Pelvivex.NetworkManagerBridgeAPI.modules.player;

import java.util.List;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

import net.md_5.bungee.api.chat.BaseComponent;

/**
 * A Player instance holds the data that the system keeps for that player.
 */
public interface Player {

    //=================
    // Player Methods
    //=================

    /**
     * Returns the player's version id
     */
    int getVersion();

    /**
     * Sets the player's version id
     * @param version
     */
    void setVersion(int version);

    /**
     * Returns the player's language id
     */
    int getLanguage();

    /**
     * Sets the player's language id
     * @param languageId
     */
    void setLanguage(int languageId);

    /**
     * Returns the player's playtime.
     */
    int getPlaytime();

    /**
     * Sets the player's playtime.
     * @param seconds
     */
    void setPlaytime(int seconds);

    /**
     * Returns the UUID of the player.
     */
    UUID getUuid();

    /**
     * Sets the player's UUID.
     * @param uuid
     */
    void setUuid(UUID uuid);

    /**
     * Gets if the player is currently online.
     */
    Boolean getOnlineState();

    /**
     * Sets if the player is currently online.
     * @param isOnline
     */
    void setOnlineState(Boolean isOnline);

    /**
     * Returns a player's username.
     */
    String getUserName();

    /**
     * Sets the player's username
     * @param userName
     */
    void setUserName(String userName);

    /**
     * Return the color value for the player's name.
     */
    String getNameColor();

    /**
     * Returns the player's real name.
     */
    String getRealName();

    /**
     * Returns the nickname of that player.
     */
    String getNickName();

    /**
     * Sets the player's nickname.
     * @param nickname
     */
    void setNickName(String nickname);

    /**
     * Returns the player's name whether it is a nick or username.
     */
    String getNickNameOrUserName();

    /**
     * Returns the player's IP address.
     */
    String getIp();

    /**
     * Sets the player's IP information
     * @param ip
     */
    void setIp(String ip);

    /**
     * Returns the player's country.
     */
    String getCountry();

    /**
     * Sets the country information.
     * @param country
     */
    void setCountry(String country);

    /**
     * Gets the overall first login date.
     */
    long getFirstlogin();

    /**
     * Sets the first login date.
     * @param firstlogin
     */
    void setFirstlogin(long firstlogin);

    /**
     * Gets the last played time/login.
     */
    long getLastlogin();

    /**
     * Sets the last login time.
     * @param lastlogin
     */
    void setLastlogin(long lastlogin);

    /**
     * Gets the last logout time.
     */
    long getLastlogout();

    /**
     * Sets the last logout time.
     * @param lastlogout
     */
    void setLastlogout(long lastlogout);

    /**
     * Sets the player's tag id.
     * @param tagid
     */
    void setTagid(int tagid);

    /**
     * Checks if the player has or doesn't have a tag.
     */
    Boolean hasTag();

    /**
     * Gets the tag id of the current tag.
     */
    int getTagId();

    /**
     * Returns the tag name of that player.
     */
    String getTag();

    /**
     * Returns whether a player is currently banned.
     */
    boolean isBanned();

    /**
     * Similar to isBanned(), but with mutes.
     */
    boolean isMuted();

    /**
     * Gets the current active ban punishment for this player.
     */
    Punishment getActiveBan();

    /**
     * Similar to getActiveBan, just for mutes.
     */
    Punishment getActiveMute();

    /**
     * Gets all matching alts for this player.
     */
    List<String> getAlts();

    /**
     * Sends a message to that player.
     * @param msg
     */
    void sendMessage(String msg);

    /**
     * BaseComponent extension to send chat components to a player.
     * @see BaseComponent
     * @param msg
     */
    void sendMessage(BaseComponent[] msg);


    /**
     * Returns the given version id as a string.
     * @param playerVersion
     */
    String getParsedVersion(int playerVersion);

    /**
     * Returns a player's direct colorcode.
     */
    String returnColorCode();

}
