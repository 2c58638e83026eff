/*
 * Stand-in for bcCore's achievement manager (bcCore is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bccore.achievement;

import org.bukkit.OfflinePlayer;

public interface BCAchievementManager {

    void unlock(BCAchievement achievement, OfflinePlayer player, String[] args);
}
