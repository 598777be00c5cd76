package me.Pelvivex.NetworkManagerBridgeAPI.modules.servers;

/**
 * A server of the network as the proxy knows it.
 */
public interface Server {

    String[] getAllowedVersions();

    Boolean isRestricted();

    Boolean isLobby();

    Boolean isOnline();

    Integer getId();

    String getServerName();

    String getIp();

    Integer getPort();

    String getMotd();

    void setMotd(String motd);

    void setRestricted(Boolean restricted);

    void setLobby(Boolean lobby);

    void setOnline(Boolean online);

}
