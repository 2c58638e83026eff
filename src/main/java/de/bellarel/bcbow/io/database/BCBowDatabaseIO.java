/*
 * Connects the bow plugin to MySQL using the prefix, database, credentials, host and port from the
 * plugin config. The same settings also build a separate achievement database manager over the
 * plugin's Achievement values. On first creation it makes the game table and the kills table,
 * whose gameId column holds a game's auto-increment id. Schema version is 1, and both upgrade and
 * downgrade answer false for every starting version.
 */
package de.bellarel.bcbow.io.database;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.stats.Achievement;
import de.bellarel.bccore.achievement.BCAchievementMySQLDatabaseManager;
import de.bellarel.bccore.io.database.BCDatabaseException;
import de.bellarel.bccore.io.database.BCMySQLDatabaseIO;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

public class BCBowDatabaseIO extends BCMySQLDatabaseIO {

    /**
     * Schema version returned by getVersion.
     */
    private final static int VERSION = 1;
    private final BCBow plugin;
    private final BCAchievementMySQLDatabaseManager achievementDbManager;

    public BCBowDatabaseIO(BCBow plugin) throws BCDatabaseException {
        super(plugin, plugin.getConfig().getString("prefix"),
                plugin.getConfig().getString("database"),
                plugin.getConfig().getString("username"),
                plugin.getConfig().getString("password"),
                plugin.getConfig().getString("host"),
                plugin.getConfig().getInt("port"));
        // Built after the super call with the same connection settings, so achievements live under
        // the same prefix and database.
        achievementDbManager = new BCAchievementMySQLDatabaseManager(plugin, Achievement.values(), plugin.getConfig().getString("prefix"),
                plugin.getConfig().getString("database"),
                plugin.getConfig().getString("username"),
                plugin.getConfig().getString("password"),
                plugin.getConfig().getString("host"),
                plugin.getConfig().getInt("port"));
        this.plugin = plugin;
    }

    @Override
    public void onFirstCreate() {
        // The statement is closed by try-with-resources even when a CREATE fails.
        try (Statement stat = db.getConnection().createStatement()) {
            // The prefix is concatenated straight into the table name, and IF NOT EXISTS makes
            // rerunning this harmless; winner and stopreason are nullable because a game row is
            // inserted before it ends.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `" + prefix + "game` ("
                    + "  `id` int(11) NOT NULL AUTO_INCREMENT,"
                    + "  `arenaId` int(11) NOT NULL,"
                    + "  `mode` varchar(16) NOT NULL,"
                    + "  `starter` varchar(16) NOT NULL,"
                    + "  `players` int(11) NOT NULL,"
                    + "  `winner` varchar(16),"
                    + "  `stopreason` varchar(128),"
                    + "  PRIMARY KEY (`id`)"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8 AUTO_INCREMENT=1;");
            // Player and killer hold up to 36 characters, enough for a UUID in text form, and both
            // may be null.
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `" + prefix + "kills`  ("
                    + "  `id` int(11) NOT NULL AUTO_INCREMENT,"
                    + "  `player` varchar(36),"
                    + "  `killer` varchar(36),"
                    + "  `gameId` int(11) NOT NULL,"
                    + "  PRIMARY KEY (`id`)"
                    + ") ENGINE=MyISAM DEFAULT CHARSET=utf8 AUTO_INCREMENT=1;");
        } catch (SQLException e) {
            // The error is printed and logged but not rethrown, so a failed create leaves the
            // caller unaware.
            e.printStackTrace();
            plugin.getLogger().log(Level.SEVERE, "[Bow] Failed to create tables", e);
        }
    }

    /**
     * Returns false for every fromVersion, in both this method and onUpgrade.
     */
    @Override
    public boolean onDowngrade(int fromVersion) {
        return false;
    }

    @Override
    public boolean onUpgrade(int fromVersion) {
        return false;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    /**
     * Exposes the achievement manager built in the constructor.
     */
    public BCAchievementMySQLDatabaseManager getAchievementManager() {
        return achievementDbManager;
    }
}
