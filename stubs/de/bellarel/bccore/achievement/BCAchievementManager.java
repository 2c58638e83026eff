/*
 * Stand-in for bcCore's achievement manager (bcCore is not to be had here): unlocks
 * a player's achievements and lists them.
 */
package de.bellarel.bccore.achievement;

import de.bellarel.bccore.io.database.BCDatabaseException;

import java.util.Date;
import java.util.List;

import org.bukkit.OfflinePlayer;

public interface BCAchievementManager {

    /** An achievement a player has unlocked, with the arguments and the time of the unlock. */
    class Unlock {

        private final BCAchievement achievement;
        private final String[] args;
        private final Date time;

        public Unlock(BCAchievement achievement, String[] args, Date time) {
            this.achievement = achievement;
            this.args = args;
            this.time = time;
        }

        public BCAchievement getAchievement() {
            return achievement;
        }

        public String[] getArgs() {
            return args;
        }

        public Date getTime() {
            return time;
        }
    }

    /**
     * Unlocks the achievement for the player once; an online player is told.
     *
     * @param args what the achievement's description is filled with
     */
    void unlock(BCAchievement achievement, OfflinePlayer player, String[] args);

    /** @return the achievements the player has unlocked, oldest first */
    List<Unlock> getUnlocked(OfflinePlayer player) throws BCDatabaseException;
}
