/*
 * Mutable record of one network server: id, name, address, motd, a comma-separated list of allowed
 * versions and restricted, lobby and online flags. Online always starts false and changes only
 * through setOnline(). Fields are boxed types, so any of them may be null, and the Boolean flags
 * throw on unboxing when null. Both is* and get* accessors exist for the flags and return the same
 * fields.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.modules.servers;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

public class NMServer implements Server {

    private Integer id;
    private String serverName;
    private String ip;
    private Integer port;
    private String motd;
    private String allowed_versions;
    private Boolean restricted;
    private Boolean lobby;
    private Boolean online;

    public NMServer(Integer id, String serverName, String ip, Integer port, String motd, String allowed_versions, Boolean restricted, Boolean lobby) {
        // Online is not a constructor argument; it is false until setOnline() is called.
        this.online = false;

        this.id = id;
        this.serverName = serverName;
        this.ip = ip;
        this.port = port;
        this.motd = motd;
        this.allowed_versions = allowed_versions;
        this.restricted = restricted;
        this.lobby = lobby;
    }

    @Override
    public String[] getAllowedVersions() {
        // Splits on exactly comma plus space: "1.8, 1.12" gives ["1.8", "1.12"], but "1.8,1.12"
        // gives one element. A null field yields null, not an empty array.
        return allowed_versions != null ? allowed_versions.split(", ") : null;
    }

    @Override
    public Boolean isRestricted() {
        // May return null; using the result directly in a condition then throws
        // NullPointerException.
        return restricted;
    }

    @Override
    public Boolean isLobby() {
        return lobby;
    }

    @Override
    public Boolean isOnline() {
        return online;
    }

    @Override
    public String toString() {
        // Prints the raw allowed_versions string, not the split array.
        return "NMServer(id=" + this.getId() + ", serverName=" + this.getServerName() + ", ip=" + this.getIp() + ", port=" + this.getPort() + ", motd=" + this.getMotd() + ", allowed_versions=" + this.getAllowed_versions() + ", restricted=" + this.getRestricted() + ", lobby=" + this.getLobby() + ", online=" + this.getOnline() + ")";
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    @Override
    public String getServerName() {
        return this.serverName;
    }

    @Override
    public String getIp() {
        return this.ip;
    }

    @Override
    public Integer getPort() {
        return this.port;
    }

    @Override
    public String getMotd() {
        return this.motd;
    }

    /**
     * Raw stored string, unlike getAllowedVersions() which splits it.
     */
    public String getAllowed_versions() {
        return this.allowed_versions;
    }

    public Boolean getRestricted() {
        return this.restricted;
    }

    public Boolean getLobby() {
        return this.lobby;
    }

    public Boolean getOnline() {
        return this.online;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    @Override
    public void setMotd(String motd) {
        this.motd = motd;
    }

    public void setAllowed_versions(String allowed_versions) {
        this.allowed_versions = allowed_versions;
    }

    @Override
    public void setRestricted(Boolean restricted) {
        this.restricted = restricted;
    }

    @Override
    public void setLobby(Boolean lobby) {
        this.lobby = lobby;
    }

    @Override
    public void setOnline(Boolean online) {
        this.online = online;
    }
}
