package me.Pelvivex.NetworkManagerBridgeAPI;

import java.util.Map;

/**
 * One row of a query result, keyed by column name.
 */
public class DBDocument {

    private final Map<String, Object> row;

    public DBDocument(Map<String, Object> row) {
        this.row = row;
    }

}
