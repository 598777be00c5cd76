package me.Pelvivex.NetworkManagerBridge.spigot.utils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.DBDocument;
import me.Pelvivex.NetworkManagerBridgeAPI.DBResult;
import me.Pelvivex.NetworkManagerBridgeAPI.IMySQL;
import me.Pelvivex.NetworkManagerBridgeAPI.Scheduler;

/**
 * Wraps one JDBC connection held in con. Every statement helper below runs on that same
 * connection.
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
	    // create() writes default rows, so it needs both a connection and the nm_values,
	    // nm_languages and nm_language_messages tables to exist.
	    connect();
	    if (this.isConnected()) {
    	    create();
	    } else {
            getNetworkManagerBridge().msg("console", "§c| §cNo connection to Database");
	    }
	}

    @Override
    public boolean hasConnectionCheck(){
        return getNetworkManagerBridge().getConfigManager().getConfig().getBoolean("networkmanager.mysql.connectioncheck");
    }
	
	/**Connects to that database
     * @throws ClassNotFoundException Driver not found
     * @throws SQLException Unable to connect to Database*/
	private void connect() throws SQLException, ClassNotFoundException{
	    // Loading the driver class registers it with DriverManager. It throws
	    // ClassNotFoundException when the MySQL driver is not on the classpath.
	    Class.forName("com.mysql.jdbc.Driver");
	    Properties connectionProps = new Properties();
	    connectionProps.setProperty("user", getNetworkManagerBridge().getConfigManager().getMySQLUsername());
	    connectionProps.setProperty("password",getNetworkManagerBridge().getConfigManager().getMySQLPassword());
	    connectionProps.setProperty("useSSL", getNetworkManagerBridge().getConfigManager().getMySQLUseSSL().toString());
	    // autoReconnect is a MySQL driver property that asks the driver to reopen dropped
	    // connections.
	    connectionProps.setProperty("autoReconnect", "true");
	    con = DriverManager.getConnection("jdbc:mysql://" + getNetworkManagerBridge().getConfigManager().getMySQLHost() + ":" + getNetworkManagerBridge().getConfigManager().getMySQLPort() + "/" + getNetworkManagerBridge().getConfigManager().getMySQLDatabase(), connectionProps);
	}
	
	/**Checks if it's connected to the Database
     * @return True if connected and false if not*/
	@Override
	public boolean isConnected(){
		// Only checks that a connection object was ever set. A closed or dropped connection still
		// counts; use ping() for a live check.
		return con != null;
	}
	
	/**Reconnect to that database after disconnect
     * @return True when successfully connected.*/
	@Override
	public boolean reconnect(){
		// On failure the error is printed and false is returned, and con keeps its previous value.
		boolean success = true;
		try {
			connect();
		} catch (SQLException | ClassNotFoundException ex) {
			ex.printStackTrace();
			success = false;
		}
		return success;
	}
	
	/**Closes the connection to the Database*/
	@Override
	public void disconnect(){
		try {
			// Throws NullPointerException if no connection was ever set.
			con.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**Adds the default values and language messages*/
	private void create() throws SQLException{

        /*Values */
	    addVariable("module_tps", "0", "2.2.0");
	    addLanguageMessage("lang_tps_message_1", "&c&lNetworkManager &7Spigot statistics", "2.2.0");

        /*Proxy Only */
	    addVariable("module_proxy_only", "0", "2.2.0");
	    addLanguageMessage("lang_proxy_only_kick", "%newline%&c&lNetworkManager%newline%&7Please join using our BungeeCords!%newline%&7Use the ip: play.yourserverip.net", "2.2.0");
	    addVariable("setting_proxy_only_allowed_ips", "play.yourserverip.net, server.yourserverip.net", "2.2.0");


	}
	
	/**
     * Pings the Database
     * @return True if able to ping
     */
	@Override
	public boolean ping(){
		try {
            // isValid waits up to 10 seconds. A null connection returns false without any query.
            return con != null && con.isValid(10);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
     * Prepared a PreparedStatement
     * @param sql SQL Command to execute
     * @return PrepareStatement of that command
     */
	@Override
	public PreparedStatement prepareStatement(String sql){
		try {
			// Errors are printed and null is returned instead of an exception.
			return con.prepareStatement(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Adds new value to the database
     * @param variable Variable name
     * @param value Value of the variable
     * @param version NetworkManager Version it got added
     * @throws SQLException De Base Exception
     */

    private void addVariable(String variable, Object value, String version) throws SQLException{
        // ON DUPLICATE KEY UPDATE variable=? sets the key to its own value. An existing row
        // therefore keeps its stored value and version, and running init again adds only new
        // variables.
        try (PreparedStatement ps = prepareStatement("INSERT INTO nm_values(variable, value, version) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE variable=?")){
            ps.setString(1, variable);
            ps.setObject(2, value);
            ps.setString(3, version);
            ps.setString(4, variable);
            ps.executeUpdate();
            getNetworkManagerBridge().debug("§c|  §7Added variable §c"+variable);
        }
    }

    /**
     * Removes a value from the database
     * @param variable Variable name
     * @param version NetworkManager version it got added
     * @throws SQLException De Base Exception
     */

    private void removeVariable(String variable, String version) throws SQLException {
        try (PreparedStatement ps = prepareStatement("DELETE FROM nm_values WHERE variable=? AND version=?")){
            ps.setString(1, variable);
            ps.setString(2, version);
            ps.executeUpdate();
            getNetworkManagerBridge().debug("§c|  §7Removed variable §c"+variable);
        }
    }

    /**
     * Adds a language message to the database
     * @param variable Variable name
     * @param message Value of the variable
     * @param version NetworkManager version when it got added
     * @throws SQLException De Base Exception
     */

    private void addLanguageMessage(String variable, String message, String version) throws SQLException{
        // Looks for the message in any language. If even one language already has it, nothing is
        // inserted for any language.
        try(PreparedStatement ps = prepareStatement("SELECT language_id, variable FROM nm_language_messages, (SELECT id FROM nm_languages) AS nm_lang WHERE nm_language_messages.language_id=nm_lang.id AND variable=?")){
            ps.setString(1, variable);
            try (ResultSet rs = ps.executeQuery()){
                if (!rs.next()){
                    // INSERT ... SELECT adds one row per language. With three rows in
                    // nm_languages, three rows with the same default text are added.
                    try (PreparedStatement insert = prepareStatement("INSERT INTO nm_language_messages(language_id, variable, message, version) SELECT id, ?, ?, ? FROM nm_languages")){
                        insert.setString(1, variable);
                        insert.setObject(2, message);
                        insert.setString(3, version);
                        insert.executeUpdate();
                        getNetworkManagerBridge().debug("§c|  §7Added variable §c"+variable);
                    }
                }
            }
        }
    }

    /**
     * Removes a language message from the database
     * @param variable Variable name
     * @param version NetworkManager version it got added
     * @throws SQLException De Base Exception
     */

    private void removeLanguageMessage(String variable, String version) throws SQLException{
        try(PreparedStatement ps = prepareStatement("DELETE FROM nm_language_messages WHERE variable=? AND version=?")){
            ps.setString(1, variable);
            ps.setString(2, version);
            ps.executeUpdate();
            getNetworkManagerBridge().debug("§c|  §7Removed message §c"+variable);
        }
    }

    /**
     * Check if a table exists.
     * @param table Tables name
     * @return true if the table exists and false when it doesn't.
     */

    public boolean tableExists(String table){
        boolean exists = false;
        try{
            DatabaseMetaData dbm = con.getMetaData();
            // Null catalog and schema search everywhere. The name is a pattern, so _ and % in it
            // act as wildcards.
            ResultSet tables = dbm.getTables(null, null, table, null);
            if (tables.next()){
                exists = true;
            }
        } catch (SQLException ex){
            ex.printStackTrace();
        }
        return exists;
    }

    /**
     * Converts a ResultSet to DBResult
     * @param r ResultSet
     * @return DBResult
     * @throws SQLException De Base Exception
     */

    @Override
    public DBResult fromResultSet(ResultSet r) throws SQLException {
        ArrayList<DBDocument> rows = new ArrayList<>();
        ResultSetMetaData md = r.getMetaData();
        int columns = md.getColumnCount();
        // Rows keep the order of the ResultSet, and the cursor is left after the last row.
        while (r.next()){
            Map<String,Object> row = new HashMap<>(columns);
            // JDBC columns are numbered from 1 to the column count.
            for(int i=1; i<=columns; ++i){
                // Columns with the same name overwrite earlier ones in the map, so the last one
                // wins.
                row.put(md.getColumnName(i),r.getObject(i));
            }
            rows.add(new DBDocument(row));
        }
        return new DBResult(rows);
    }

    public Scheduler getScheduler(){
        return getNetworkManagerBridge().getScheduler();
    }
	
	private NetworkManagerBridge getNetworkManagerBridge(){
		return networkManagerBridge;
	}
	
}
