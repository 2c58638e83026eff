/*
 * Stand-in for bcCore's achievement manager on MySQL (bcCore is not to be had here):
 * the table <prefix>achievements holds one row per player and achievement (uuid,
 * achievement, args, time), so an achievement is unlocked only once; the online
 * player is told with the core's ACHIEVEMENT_UNLOCKED (title, description).
 */
package de.bellarel.bccore.achievement;

import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.io.database.BCDatabaseException;
import de.bellarel.bccore.io.database.BCMySQLDatabaseIO;
import de.bellarel.bccore.message.CoreMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;

public class BCAchievementMySQLDatabaseManager extends BCMySQLDatabaseIO implements BCAchievementManager {

    private static final int VERSION = 1;
    /* the unlock's arguments are kept in one column, joined by this */
    private static final String ARGS_SEPARATOR = ";";

    private final BCCorePlugin plugin;
    private final BCAchievement[] achievements;

    public BCAchievementMySQLDatabaseManager(BCCorePlugin plugin, BCAchievement[] achievements, String prefix, String database,
            String user, String password, String host, int port) throws BCDatabaseException {
        super(plugin.getName() + " achievements", prefix, database, user, password, host, port);
        this.plugin = plugin;
        this.achievements = achievements;
    }

    @Override
    public void onFirstCreate() {
        try (Statement stat = db.getConnection().createStatement()) {
            stat.executeUpdate("CREATE TABLE IF NOT EXISTS `" + prefix + "achievements` ("
                    + "  `uuid` varchar(36) NOT NULL,"
                    + "  `achievement` varchar(64) NOT NULL,"
                    + "  `args` varchar(255) NOT NULL,"
                    + "  `time` datetime(3) NOT NULL,"
                    + "  PRIMARY KEY (`uuid`, `achievement`)"
                    + ") DEFAULT CHARSET=utf8;");
        } catch (SQLException e) {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Failed to create the achievement table", e);
        }
    }

    @Override
    public boolean onUpgrade(int fromVersion) {
        return false;
    }

    @Override
    public boolean onDowngrade(int fromVersion) {
        return false;
    }

    @Override
    public int getVersion() {
        return VERSION;
    }

    @Override
    public void unlock(BCAchievement achievement, OfflinePlayer player, String[] args) {
        String[] a = args == null ? new String[0] : args;
        try {
            PreparedStatement ps = db.getConnection().prepareStatement("INSERT IGNORE INTO " + prefix
                    + "achievements (uuid, achievement, args, time) VALUES (?,?,?,NOW(3));");
            ps.setString(1, player.getUniqueId().toString());
            ps.setString(2, achievement.name());
            ps.setString(3, String.join(ARGS_SEPARATOR, a));
            if (ps.executeUpdate() > 0 && player.isOnline()) {
                plugin.getMessageHandler().sendSuccessMsg(CoreMessage.ACHIEVEMENT_UNLOCKED, player.getPlayer(),
                        plugin.getMessageHandler().getTextValue(achievement.getTitle()),
                        plugin.getMessageHandler().getTextValue(achievement.getDescription(), a));
            }
            ps.close();
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Failed to unlock " + achievement.name() + " for " + player.getName(), e);
        }
    }

    @Override
    public List<Unlock> getUnlocked(OfflinePlayer player) throws BCDatabaseException {
        List<Unlock> unlocked = new ArrayList<>();
        try (PreparedStatement ps = db.getConnection().prepareStatement("SELECT achievement, args, time FROM " + prefix
                + "achievements WHERE uuid=? ORDER BY time, achievement;")) {
            ps.setString(1, player.getUniqueId().toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                BCAchievement achievement = find(rs.getString("achievement"));
                if (achievement != null) {
                    String args = rs.getString("args");
                    unlocked.add(new Unlock(achievement, args.isEmpty() ? new String[0] : args.split(ARGS_SEPARATOR, -1),
                            rs.getTimestamp("time")));
                }
            }
        } catch (SQLException e) {
            throw new BCDatabaseException("Failed to read the achievements of " + player.getName() + ": " + e.getMessage(), e);
        }
        return unlocked;
    }

    /* the achievement of that name, null for one the plug-in no longer has */
    private BCAchievement find(String name) {
        for (BCAchievement achievement : achievements) {
            if (achievement.name().equals(name)) {
                return achievement;
            }
        }
        return null;
    }
}
