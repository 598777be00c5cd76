/*
 * Declares the database connection contract: init may fail with SQLException or
 * ClassNotFoundException, prepareStatement takes SQL text, and fromResultSet converts a JDBC
 * ResultSet into a DBResult.
 */
package me.Pelvivex.NetworkManagerBridgeAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The connection to the network's MySQL database.
 */
public interface IMySQL {

    void init() throws SQLException, ClassNotFoundException;

    boolean hasConnectionCheck();

    boolean isConnected();

    boolean reconnect();

    void disconnect();

    boolean ping();

    PreparedStatement prepareStatement(String sql);

    DBResult fromResultSet(ResultSet resultSet) throws SQLException;

}
