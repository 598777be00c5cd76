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
 * Wraps one JDBC connection that every statement in the plugin shares.
 */
public class MySQL implements IMySQL {

    private final NetworkManagerBridge networkManagerBridge;
    private Connection con;

    public MySQL(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    @Override
    public void init() throws SQLException, ClassNotFoundException {
        // create() runs only after a connection object exists, since each seeding statement goes
        // through con.
        connect();
        if(isConnected()) {
            create();
        } else {
            getNetworkManagerBridge().msg("console", "§c| §cNo connection to Database");
        }
    }

    @Override
    public boolean hasConnectionCheck() {
        return getNetworkManagerBridge().getConfigManager().getConfig().getBoolean("networkmanager.mysql.connectioncheck");
    }

    private void connect() throws SQLException, ClassNotFoundException {
        Class.forName("com.mysql.jdbc.Driver");

        Properties connectionProps = new Properties();
        connectionProps.setProperty("user", getNetworkManagerBridge().getConfigManager().getMySQLUsername());
        connectionProps.setProperty("password", getNetworkManagerBridge().getConfigManager().getMySQLPassword());
        connectionProps.setProperty("useSSL", getNetworkManagerBridge().getConfigManager().getMySQLUseSSL().toString());
        // autoReconnect is a MySQL Connector/J property. It lets the driver reopen a dropped link
        // instead of failing every later statement.
        connectionProps.setProperty("autoReconnect", "true");

        this.con = DriverManager.getConnection("jdbc:mysql://" + getNetworkManagerBridge().getConfigManager().getMySQLHost() + ":" + getNetworkManagerBridge().getConfigManager().getMySQLPort() + "/" + getNetworkManagerBridge().getConfigManager().getMySQLDatabase(), connectionProps);
    }

    @Override
    public boolean isConnected() {
        // This only checks that a connection object was created, not that it is still usable.
        // ping() does the liveness check.
        return (this.con == null ? false : true);
    }

    @Override
    public boolean reconnect() {
        // reconnect() swaps in a new connection. The old one is not closed here.
        Boolean success = true;
        try {
            connect();
        } catch(SQLException | ClassNotFoundException ex) {
            ex.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public void disconnect() {
        try {
            this.con.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Seeds default settings and messages tagged with a version string. Values already present are
     * kept, as described below.
     */
    private void create() throws SQLException {
        addVariable("module_tps", "0", "2.2.0");
        addLanguageMessage("lang_tps_message_1", "&c&lNetworkManager &7Spigot statistics", "2.2.0");

        addVariable("module_proxy_only", "0", "2.2.0");
        addLanguageMessage("lang_proxy_only_kick", "%newline%&c&lNetworkManager%newline%&7Please join using our BungeeCords!%newline%&7Use the ip: play.yourserverip.net", "2.2.0");
        addVariable("setting_proxy_only_allowed_ips", "play.yourserverip.net, server.yourserverip.net", "2.2.0");
    }

    @Override
    public boolean ping() {
        try {
            // isValid waits at most 10 seconds for the server to answer.
            if(con == null || !con.isValid(10)) return false;

            return true;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String sql) {
        // Returns null when preparing fails. Callers then get that null in place of a statement.
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ps;
    }

    private void addVariable(String variable, Object value, String version) throws SQLException {
        // The update clause only sets variable to its own value, so an existing row keeps its
        // stored value. A re-run never overwrites settings an admin has changed.
        try (PreparedStatement statement = prepareStatement("INSERT INTO nm_values(variable, value, version) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE variable=?")) {
            statement.setString(1, variable);
            statement.setObject(2, value);
            statement.setString(3, version);
            statement.setString(4, variable);

            statement.executeUpdate();

            getNetworkManagerBridge().debug("§c|  §7" + "Added variable §c" + variable);
        }
    }

    private void removeVariable(String variable, String version) throws SQLException {
        try (PreparedStatement statement = prepareStatement("DELETE FROM nm_values WHERE variable=? AND version=?")) {
            statement.setString(1, variable);
            statement.setString(2, version);

            statement.executeUpdate();

            getNetworkManagerBridge().debug("§c|  §7" + "Removed variable §c" + variable);
        }
    }

    private void addLanguageMessage(String variable, String message, String version) throws SQLException {
        // The join with nm_languages ignores messages left over from languages that no longer
        // exist. A variable counts as present if any current language has it.
        try (PreparedStatement statement = prepareStatement("SELECT language_id, variable FROM nm_language_messages, (SELECT id FROM nm_languages) AS nm_lang WHERE nm_language_messages.language_id=nm_lang.id AND variable=?")) {
            statement.setString(1, variable);

            try(ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    // INSERT ... SELECT writes one row per language, all with the same default
                    // text. With no languages, nothing is inserted.
                    try (PreparedStatement insertStatement = prepareStatement("INSERT INTO nm_language_messages(language_id, variable, message, version) SELECT id, ?, ?, ? FROM nm_languages")) {
                        insertStatement.setString(1, variable);
                        insertStatement.setObject(2, message);
                        insertStatement.setString(3, version);
                        insertStatement.executeUpdate();

                        getNetworkManagerBridge().debug("§c|  §7" + "Added variable §c" + variable);
                    }
                }
            }
        }
    }

    private void removeLanguageMessage(String variable, String version) throws SQLException {
        try (PreparedStatement statement = prepareStatement("DELETE FROM nm_language_messages WHERE variable=? AND version=?")) {
            statement.setString(1, variable);
            statement.setString(2, version);

            statement.executeUpdate();

            getNetworkManagerBridge().debug("§c|  §7" + "Removed message §c" + variable);
        }
    }

    /**
     * Check if a table exists
     * @param table The name of the table
     * @return true or false
     */
    public boolean tableExists(String table) {
        boolean exists = false;
        try {
            DatabaseMetaData dbm = this.con.getMetaData();
            // JDBC treats the table name as a pattern, so '_' and '%' act as wildcards.
            // "nm_values" would also match "nmXvalues". The ResultSet is not closed here.
            ResultSet tables = dbm.getTables(null, null, table, null);
            if (tables.next()) exists = true;
        } catch(SQLException ex) {
            ex.printStackTrace();
        }

        return exists;
    }

    @Override
    public DBResult fromResultSet(ResultSet r) throws SQLException {
        ArrayList<DBDocument> rows = new ArrayList<>();

        ResultSetMetaData md = r.getMetaData();
        int columns = md.getColumnCount();

        while (r.next()) {
            // The map is keyed by column name, not label. Two columns with the same name collapse
            // into one key, and the later column wins.
            Map<String, Object> row = new HashMap<>(columns);
            // JDBC columns are 1-based, so the loop runs from 1 to the column count inclusive.
            for(int i = 1; i <= columns; ++i) {
                row.put(md.getColumnName(i), r.getObject(i));
            }
            rows.add(new DBDocument(row));
        }
        return new DBResult(rows);
    }

    public Scheduler getScheduler() {
        return getNetworkManagerBridge().getScheduler();
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
