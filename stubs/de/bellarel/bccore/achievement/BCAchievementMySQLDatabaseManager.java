/*
 * Stand-in for bcCore's achievement manager on MySQL (bcCore is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bccore.achievement;

import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.io.database.BCDatabaseException;

import org.bukkit.OfflinePlayer;

public class BCAchievementMySQLDatabaseManager implements BCAchievementManager {

    public BCAchievementMySQLDatabaseManager(BCCorePlugin plugin, BCAchievement[] achievements, String prefix, String database,
            String user, String password, String host, int port) throws BCDatabaseException {
    }

    @Override
    public void unlock(BCAchievement achievement, OfflinePlayer player, String[] args) {
    }
}
