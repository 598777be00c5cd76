package me.Pelvivex.NetworkManagerBridgeAPI.cache;

import java.sql.SQLException;

/**
 * One cache of database data, found by its name and refreshed by reload().
 */
public abstract class CacheModule {

    private final String name;

    public CacheModule(String name) {
        this.name = name;
    }

    public abstract void reload() throws SQLException;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

}
