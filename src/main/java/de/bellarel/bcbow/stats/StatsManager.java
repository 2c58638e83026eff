package de.bellarel.bcbow.stats;

import de.bellarel.bcbow.BCBow;

import org.bukkit.command.CommandSender;

/**
 * Shows the statistics and achievements kept in the database
 * SKELETON: to be written.
 */
public class StatsManager {

    public static void showPlayerStats(BCBow plugin, CommandSender cs, String player) {
    }

    public static void showGameHistory(BCBow plugin, CommandSender cs, String[] args) {
    }

    public static void showTopPlayers(BCBow plugin, CommandSender cs, String[] args) {
    }

    public static void showAchievements(BCBow plugin, CommandSender cs, String player) {
    }
}
