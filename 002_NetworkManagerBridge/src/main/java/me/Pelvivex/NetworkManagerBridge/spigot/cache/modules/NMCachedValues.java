package me.Pelvivex.NetworkManagerBridge.spigot.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

public class NMCachedValues extends CacheModule implements CachedValues {

    private final NetworkManagerBridge networkManagerBridge;

    private final HashMap<String, Object> values;

    public NMCachedValues(NetworkManagerBridge networkManagerBridge) {
        super("Values");
        this.networkManagerBridge = networkManagerBridge;
        this.values = new HashMap<>();
    }

    @Override
    public synchronized void reload() throws SQLException {
        try(PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT variable, value FROM nm_values")) {
            try(ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    if(rs.getString("variable").equals("setting_servermode")) {
                        // Upper-cased to match the enum constant names. valueOf throws on an
                        // unknown name, ending the reload partway.
                        getNetworkManagerBridge().setServerMode(ServerMode.valueOf(rs.getString("value").toUpperCase()));
                    }
                    values.put(rs.getString("variable"), rs.getObject("value"));
                }
            }
        }
    }

    @Override
    public synchronized Object getObject(String variable) {
        return getValues().get(variable);
    }

    @Override
    public synchronized String getMessage(String variable) {
        return getNetworkManagerBridge().format(getValues().get(variable).toString());
    }

    @Override
    public HashMap<String, Object> getValues() {
        // Unsynchronized and returns the live map.
        return this.values;
    }

    public synchronized List<String> getAllowedIPs() {
        String[] IPs = getObject("setting_proxy_only_allowed_ips").toString().split(", ");
        return new ArrayList<>(Arrays.asList(IPs));
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return this.networkManagerBridge;
    }

}
