package me.Pelvivex.NetworkManagerBridge.cache.modules;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.CacheModule;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;

/**
 * Holds every usable row of nm_punishments. Rows are loaded only while module_punishments is "1".
 */
public class CachedPunishment extends CacheModule {

    private ArrayList<Punishment> punishments = new ArrayList<>();

    public CachedPunishment() {
        super("Punishments");
    }

    @Override
    public void reload() {
        CachedValues cachedValues = (CachedValues) NetworkManagerBridge.getCacheManager().getModule("Values");
        // When the module is off, the list is not cleared and keeps whatever it held before.
        if(cachedValues.getObject("module_punishments").toString().equalsIgnoreCase("1")) {
            punishments.clear();
            PreparedStatement preparedStatement = NetworkManagerBridge.getMySQL().prepareStatement("SELECT * FROM nm_punishments");
            try{
                ResultSet resultSet = preparedStatement.executeQuery();
                while(resultSet.next()) {
                    // Rows whose type id matches no Punishment.Type are skipped.
                    if(getType(resultSet.getInt("type")) == null) continue;
                    // Nullable columns get defaults: unbanner and server become null, and end
                    // becomes 0.
                    UUID unbanner = null;
                    if(resultSet.getObject("unbanner") != null) unbanner = UUID.fromString(resultSet.getString("unbanner"));
                    long end = 0;
                    if(resultSet.getObject("end") != null) end=resultSet.getLong("end");
                    String server = null;
                    if(resultSet.getObject("server") != null) server = resultSet.getString("server");

                    Punishment punishment = new Punishment(
                            resultSet.getInt("id"),
                            getType(resultSet.getInt("type")),
                            UUID.fromString(resultSet.getString("uuid")),
                            UUID.fromString(resultSet.getString("punisher")),
                            unbanner,
                            resultSet.getLong("time"),
                            end,
                            resultSet.getString("ip"),
                            server,
                            resultSet.getString("reason"),
                            resultSet.getBoolean("active")
                    );
                    punishments.add(punishment);
                }
            }catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Punishment> getPunishments() {
        return punishments;
    }

    /**
     * Linear search over the enum; returns null for an unknown id.
     */
    public Punishment.Type getType(int id) {
        for(Punishment.Type type : Punishment.Type.values()) {
            if(type.getId()==id) return type;
        }
        return null;
    }
    public ArrayList<Punishment> getPunishment(Punishment.Type type) {
        ArrayList<Punishment> punishments = new ArrayList<>();
        for(Punishment punishment : this.punishments) {
            if(punishment.getType().equals(type)) {
                punishments.add(punishment);
            }
        }
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        return punishments.isEmpty() ? null : punishments;
    }

    /**
     * Uses the id of the last element in load order plus one, not the largest id. For example, a
     * last id of 41 gives 42, and an empty list gives 1.
     */
    public int getLatestID() {
        if(!punishments.isEmpty()) return punishments.get(punishments.size()-1).getId() + 1;
        return 1;
    }
}
