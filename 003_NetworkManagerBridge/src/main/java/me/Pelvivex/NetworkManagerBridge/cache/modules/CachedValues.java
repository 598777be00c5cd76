package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.CacheModule;

public class CachedValues extends CacheModule {

    public CachedValues() {
        super("Values");
    }

    /**
     * The map is static, so every CachedValues instance reads and reloads the same values.
     */
    private static HashMap<String, Object> values = new HashMap<>();

    @Override
    public void reload() {
        // The map is cleared before the query, so a failed query leaves it empty until the next
        // reload.
        values.clear();
        PreparedStatement ps = NetworkManagerBridge.getMySQL().prepareStatement("SELECT * FROM nm_values");
        ResultSet rs = null;
        try{
            rs = ps.executeQuery();
            while(rs.next()) {
                values.put(rs.getString("variable"), rs.getObject("value"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            NetworkManagerBridge.getMySQL().closeResources(ps, rs);
        }
    }

    public Object getObject(String key){
        return values.get(key);
    }
    /**
     * Every '&' becomes '§', the in-game formatting prefix. The key must exist.
     */
    public String getMessage(String key) {
        return values.get(key).toString().replaceAll("&", "§");
    }
}
