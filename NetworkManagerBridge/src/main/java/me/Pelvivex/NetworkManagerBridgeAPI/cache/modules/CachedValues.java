package me.Pelvivex.NetworkManagerBridgeAPI.cache.modules;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The variables of nm_values with their values.
 */
public interface CachedValues {

    Object getObject(String variable);

    String getString(String variable);

    Integer getInteger(String variable);

    Long getLong(String variable);

    /**
     * True when the value is "1".
     */
    Boolean getBoolean(String variable);

    ConcurrentHashMap<String, Object> getValues();

}
