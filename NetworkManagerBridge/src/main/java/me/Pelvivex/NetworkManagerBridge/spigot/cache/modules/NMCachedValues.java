/*
 * Loads every variable/value pair from nm_values into a map. The typed getters convert a stored
 * value through its string form. Reading setting_servermode also sets the bridge's server mode.
 * Other modules' reloads read their module flags from here, so these values need to be loaded
 * before those modules reload.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

public class NMCachedValues extends CacheModule implements CachedValues {
    private final NetworkManagerBridge networkManagerBridge;
    private ConcurrentHashMap<String, Object> values;

    public NMCachedValues(NetworkManagerBridge networkManagerBridge) {
        super("Values");

        this.networkManagerBridge = networkManagerBridge;
        values = new ConcurrentHashMap<>();
    }

    @Override
    public void reload() throws SQLException {
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT variable, value FROM nm_values")) {
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // The value is upper-cased and passed to ServerMode.valueOf. A name with no
                // matching constant throws IllegalArgumentException out of reload.
                if (rs.getString("variable").equals("setting_servermode")) {
                    getNetworkManagerBridge().setServerMode(ServerMode.valueOf(rs.getString("value").toUpperCase()));
                }

                // The map is never cleared, so a variable deleted from the table keeps its last
                // value.
                values.put(rs.getString("variable"), rs.getObject("value"));
            }
        }
    }

    @Override
    public Object getObject(String variable) {
        return getValues().get(variable);
    }

    @Override
    public String getString(String variable) {
        // Every typed getter goes through this method, so a missing variable raises
        // NullPointerException.
        return getObject(variable).toString();
    }

    @Override
    public Integer getInteger(String variable) {
        return Integer.parseInt(getString(variable));
    }

    @Override
    public Long getLong(String variable) {
        return Long.parseLong(getString(variable));
    }

    @Override
    public Boolean getBoolean(String variable) {
        // True only when the text is exactly "1". Values such as "true" or "yes" give false.
        return getString(variable).equalsIgnoreCase("1");
    }

    @Override
    public ConcurrentHashMap<String, Object> getValues() {
        return values;
    }

    public List<String> getAllowedIPs() {
        // The split needs a comma followed by exactly one space, so "a,b" stays a single entry.
        // The result is copied into a modifiable list.
        String[] IPs = getString("setting_proxy_only_allowed_ips").split(", ");

        return new ArrayList<>(Arrays.asList(IPs));
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
