/*
 * Stand-in for bcCore's MySQL database access (bcCore is not to be had here): one
 * JDBC connection (MariaDB driver) per object, the schema version of each user in the
 * table <prefix>versions (name, version), and the queries of the plug-in with "%s"
 * replaced by the table prefix.
 */
package de.bellarel.bccore.io.database;

import de.bellarel.bccore.BCCorePlugin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class BCMySQLDatabaseIO {

    /** The open database. */
    public static class Database {

        private final String url, user, password;
        private Connection connection;

        Database(String url, String user, String password) throws SQLException {
            this.url = url;
            this.user = user;
            this.password = password;
            connect();
        }

        private void connect() throws SQLException {
            connection = DriverManager.getConnection(url, user, password);
        }

        public Connection getConnection() {
            return connection;
        }
    }

    protected Database db;
    protected String prefix;

    /** The schema of the plug-in's name. */
    public BCMySQLDatabaseIO(BCCorePlugin plugin, String prefix, String database, String user, String password, String host,
            int port) throws BCDatabaseException {
        this(plugin.getName(), prefix, database, user, password, host, port);
    }

    /**
     * @param schema the name under which the schema version is kept (a plug-in may have more than one)
     */
    protected BCMySQLDatabaseIO(String schema, String prefix, String database, String user, String password, String host,
            int port) throws BCDatabaseException {
        this.prefix = prefix == null ? "" : prefix;
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            db = new Database("jdbc:mariadb://" + host + ":" + port + "/" + database, user, password);
        } catch (ClassNotFoundException | SQLException e) {
            throw new BCDatabaseException("Could not connect to " + database + " on " + host + ":" + port + ": " + e.getMessage(), e);
        }
        try {
            checkVersion(schema);
        } catch (SQLException e) {
            throw new BCDatabaseException("Could not read the schema version of " + schema + ": " + e.getMessage(), e);
        }
    }

    /* creates, upgrades or downgrades the schema as its stored version asks */
    private void checkVersion(String schema) throws SQLException, BCDatabaseException {
        Connection c = db.getConnection();
        try (Statement stat = c.createStatement()) {
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `" + prefix + "versions` ("
                    + "`name` varchar(64) NOT NULL, `version` int(11) NOT NULL, PRIMARY KEY (`name`)"
                    + ") DEFAULT CHARSET=utf8;");
        }
        Integer stored = null;
        try (PreparedStatement ps = c.prepareStatement("SELECT version FROM `" + prefix + "versions` WHERE name=?;")) {
            ps.setString(1, schema);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    stored = rs.getInt(1);
                }
            }
        }
        if (stored == null) {
            onFirstCreate();
        } else if (stored < getVersion()) {
            if (!onUpgrade(stored)) {
                throw new BCDatabaseException("Could not upgrade the tables of " + schema + " from version " + stored
                        + " to " + getVersion(), null);
            }
        } else if (stored > getVersion()) {
            if (!onDowngrade(stored)) {
                throw new BCDatabaseException("Could not downgrade the tables of " + schema + " from version " + stored
                        + " to " + getVersion(), null);
            }
        } else {
            return;
        }
        try (PreparedStatement ps = c.prepareStatement("REPLACE INTO `" + prefix + "versions` (name, version) VALUES (?,?);")) {
            ps.setString(1, schema);
            ps.setInt(2, getVersion());
            ps.executeUpdate();
        }
    }

    /** Creates the tables when the database holds no version of them. */
    public abstract void onFirstCreate();

    /** @return false when the tables of that version can not be upgraded */
    public abstract boolean onUpgrade(int fromVersion);

    /** @return false when the tables of that version can not be downgraded */
    public abstract boolean onDowngrade(int fromVersion);

    /** @return the version of the tables this code works with */
    public abstract int getVersion();

    public boolean isConnected() {
        try {
            return db.getConnection() != null && db.getConnection().isValid(2);
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * @return the query with the table prefix, ready for its parameters; its
     *         generated keys (MANIPULATION_WITH_RESULT) can be read with first()
     */
    public PreparedStatement prepare(BCQuery query) throws BCDatabaseException {
        String sql = query.getRawQuery().replace("%s", prefix);
        try {
            if (!isConnected()) {
                db.connect();
            }
            if (query.getType() == BCQuery.BCQueryType.MANIPULATION_WITH_RESULT) {
                return db.getConnection().prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            }
            return db.getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            throw new BCDatabaseException("Could not prepare " + sql + ": " + e.getMessage(), e);
        }
    }
}
