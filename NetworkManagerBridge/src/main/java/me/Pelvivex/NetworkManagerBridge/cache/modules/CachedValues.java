/*
 * Holds every variable/value pair from nm_values in memory; the other cache modules read their
 * enable flags through getObject. While loading, the setting_servermode row also sets the bridge's
 * server mode. getMessage turns "&" into "§" for formatted text, and getAllowedIPs splits a
 * comma-separated setting into a list.
 */
package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridgeAPI.ServerMode;

public class CachedValues extends CacheModule {

    private ArrayList<Value> values;
    private NetworkManagerBridge networkManagerBridge;

    public CachedValues(NetworkManagerBridge networkManagerBridge) {
        super("Values");
        this.networkManagerBridge = networkManagerBridge;
        values = new ArrayList<Value>();
    }

    @Override
    public synchronized void reload() throws SQLException {
        // Value has no equals override, so the later removeAll drops exactly these objects: with 5
        // cached and 6 rows, the list grows to 11, then shrinks to the 6 new entries.
        ArrayList<Value> oldvalues = new ArrayList<Value>(values);
        try (PreparedStatement ps = getNetworkManagerBridge().getMySQL().prepareStatement("SELECT variable, value FROM nm_values")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // The value must name a ServerMode constant after upper-casing; otherwise valueOf
                // throws, ending the reload before old entries are dropped.
                if (rs.getString("variable").equals("setting_servermode"))
                    getNetworkManagerBridge().setServerMode(ServerMode.valueOf(rs.getString("value").toUpperCase()));
                // The value keeps whatever Java type the JDBC driver returns.
                values.add(new Value(rs.getString("variable"), rs.getObject("value")));
            }
        }
        // Drop the entries that were cached before this reload
        values.removeAll(oldvalues);
    }

    /**
     * Throws NullPointerException for an unknown variable, because getValue returns null.
     */
    public synchronized Object getObject(String variable) {
        return getValue(variable).getValue();
    }

    public synchronized String getMessage(String variable) {
        for (Value value : getValues()) {
            if (value.getVariable().equals(variable)) {
                // The pattern is a regex, and every "&" is replaced: "&aHi" becomes "§aHi".
                return value.getValue().toString().replaceAll("&", "§");
            }
        }
        return null;
    }

    /**
     * Variable names match exactly and case-sensitively; the first match wins.
     */
    public synchronized Value getValue(String variable) {
        for (Value value : getValues()) {
            if (value.getVariable().equals(variable)) {
                return value;
            }
        }
        return null;
    }

    public synchronized List<String> getAllowedIPs() {
        // Splits only on comma plus space: "a, b" gives two entries, "a,b" stays one.
        String[] IPs = getObject("setting_proxy_only_allowed_ips").toString().split(", ");
        return new ArrayList<String>(Arrays.asList(IPs));
    }

    /**
     * Returns the live list without locking, so callers iterating it can overlap a reload.
     */
    public ArrayList<Value> getValues() {
        return values;
    }

    private class Value {
        private String variable;
        private Object value;

        public Value(String variable, Object value) {
            this.variable = variable;
            this.value = value;
        }

        public String getVariable() {
            return variable;
        }

        public Object getValue() {
            return value;
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
