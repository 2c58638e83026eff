/*
 * Stand-in for bcCore's MySQL database access (bcCore is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bccore.io.database;

import de.bellarel.bccore.BCCorePlugin;

import java.sql.Connection;
import java.sql.PreparedStatement;

public abstract class BCMySQLDatabaseIO {

    /** The open database. */
    public static class Database {

        private Connection connection;

        public Connection getConnection() {
            return connection;
        }
    }

    protected Database db;
    protected String prefix;

    public BCMySQLDatabaseIO(BCCorePlugin plugin, String prefix, String database, String user, String password, String host,
            int port) throws BCDatabaseException {
        throw new BCDatabaseException("not written yet", null);
    }

    public abstract void onFirstCreate();

    public abstract boolean onUpgrade(int fromVersion);

    public abstract boolean onDowngrade(int fromVersion);

    public abstract int getVersion();

    public boolean isConnected() {
        return false;
    }

    public PreparedStatement prepare(BCQuery query) throws BCDatabaseException {
        throw new BCDatabaseException("not written yet", null);
    }
}
