package me.Pelvivex.NetworkManagerBridgeAPI;

import java.util.List;

/**
 * The rows of a query result, in the order the database returned them.
 */
public class DBResult {

    private final List<DBDocument> documents;

    public DBResult(List<DBDocument> documents) {
        this.documents = documents;
    }

}
