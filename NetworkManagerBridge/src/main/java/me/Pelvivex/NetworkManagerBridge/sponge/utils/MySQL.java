/*
 * Wraps one JDBC connection for the Sponge side: init() calls connect(), which builds the URL and
 * login properties from the config manager and stores the result in con, and every later call uses
 * that field. isConnected() only checks that con was assigned, while ping() asks the driver to
 * check the link. Queries go through prepareStatement(), and fromResultSet() turns a ResultSet
 * into a DBResult of column-name maps.
 */
package me.Pelvivex.NetworkManagerBridge.sponge.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import me.Pelvivex.NetworkManagerBridge.sponge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.DBDocument;
import me.Pelvivex.NetworkManagerBridgeAPI.DBResult;
import me.Pelvivex.NetworkManagerBridgeAPI.IMySQL;

/**
 * Wraps one JDBC connection held in con, with the settings of the Sponge entry's config.
 */
public class MySQL implements IMySQL {

    private final NetworkManagerBridge networkManagerBridge;
    private Connection con;

    public MySQL(NetworkManagerBridge networkManagerBridge){
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Initializes the connection to the Database.
     * @throws SQLException Database exception when connecting.
     * @throws ClassNotFoundException No MySQL Driver found
     */
    @Override
    public void init() throws SQLException, ClassNotFoundException{
        connect();
        // connect() either assigns con or throws, so a failed connect leaves init() by exception
        // before this check.
        if (!this.isConnected())
            getNetworkManagerBridge().msg("console", "§c| §cNo connection to Database");
    }

    @Override
    public boolean hasConnectionCheck(){
        return getNetworkManagerBridge().getConfigManager().getConfig().getBoolean("networkmanager.mysql.connectioncheck");
    }

    private void connect() throws SQLException, ClassNotFoundException{
        // Loading the driver class by name throws ClassNotFoundException when the MySQL driver is
        // not on the classpath.
        Class.forName("com.mysql.jdbc.Driver");
        Properties connectionProps = new Properties();
        connectionProps.setProperty("user", getNetworkManagerBridge().getConfigManager().getMySQLUsername());
        connectionProps.setProperty("password", getNetworkManagerBridge().getConfigManager().getMySQLPassword());
        connectionProps.setProperty("useSSL", getNetworkManagerBridge().getConfigManager().getMySQLUseSSL().toString());
        connectionProps.setProperty("autoReconnect", "true");
        con = DriverManager.getConnection("jdbc:mysql://" + getNetworkManagerBridge().getConfigManager().getMySQLHost() + ":" + getNetworkManagerBridge().getConfigManager().getMySQLPort() + "/" + getNetworkManagerBridge().getConfigManager().getMySQLDatabase(), connectionProps);
    }

    @Override
    public boolean isConnected(){
        // Stays true once con is assigned, even after the link drops or disconnect() runs; use
        // ping() to test the link itself.
        return con != null;
    }

    @Override
    public boolean reconnect(){
        try {
            connect();
            // On success con now holds the new connection; on failure con keeps its previous
            // value.
            return true;
        } catch (SQLException | ClassNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public void disconnect(){
        try {
            con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean ping(){
        try {
            // The isValid timeout is in seconds.
            return con != null && con.isValid(10);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public PreparedStatement prepareStatement(String sql){
        try {
            return con.prepareStatement(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns null when preparing fails, so callers get no statement to run.
        return null;
    }

    @Override
    public DBResult fromResultSet(ResultSet r) throws SQLException {
        ArrayList<DBDocument> rows = new ArrayList<>();
        ResultSetMetaData md = r.getMetaData();
        int columns = md.getColumnCount();
        while (r.next()){
            // Keys come from the column names in the metadata, with indexes starting at 1; if two
            // columns share a name, the later one overwrites the earlier.
            Map<String,Object> row = new HashMap<>(columns);
            for(int i=1; i<=columns; ++i){
                row.put(md.getColumnName(i),r.getObject(i));
            }
            rows.add(new DBDocument(row));
        }
        // A result set with no rows gives a DBResult with an empty list.
        return new DBResult(rows);
    }

    private NetworkManagerBridge getNetworkManagerBridge(){
        return networkManagerBridge;
    }

}
