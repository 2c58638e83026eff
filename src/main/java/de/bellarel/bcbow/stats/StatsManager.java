/*
 * Answers the statistics commands by reading the database through prepared queries and sending the
 * sender a header line followed by info lines. Each public show method first checks that a
 * database manager exists, then runs its queries. Any BCDatabaseException or SQLException is
 * logged and reported to the sender as a database error instead of being thrown. getKillList
 * builds the kill ranking that serves both a player's rank and the top list, and getPage parses
 * and checks the page argument for the two paged listings.
 */
package de.bellarel.bcbow.stats;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowCommand;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.io.database.BCBowQuery;
import de.bellarel.bccore.achievement.BCAchievementManager;
import de.bellarel.bccore.io.database.BCDatabaseException;
import de.bellarel.bccore.message.CoreMessage;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Shows the statistics and achievements kept in the database. Kill rows hold the
 * players' UUIDs; a game's winner is a player's name (FreeForAll), a team's name
 * (team modes) or null (draw).
 */
public class StatsManager {

    /**
     * Rows per page for both paged listings; page 3 starts at row (3 - 1) * 15 = 30.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Rank, kills, deaths, K/D, wins, defeats and draws of a player. Wins and
     * defeats are only known for FreeForAll: the teams of a player are not stored.
     */
    public static void showPlayerStats(BCBow plugin, CommandSender cs, String player) {
        if (!hasDatabase(plugin, cs)) {
            return;
        }
        OfflinePlayer p = plugin.getServer().getOfflinePlayer(player);
        // For a player the server has never seen, getName may be null, so the name as typed is
        // shown instead.
        String name = p.getName() != null ? p.getName() : player;
        String uuid = p.getUniqueId().toString();
        try {
            // count gives 0 when its query returns no row, so a player missing from the table
            // counts as 0 rather than failing.
            int kills = count(plugin, BCBowQuery.SELECT_PLAYER_KILLS, uuid);
            int deaths = count(plugin, BCBowQuery.SELECT_PLAYER_DEATHS, uuid);
            ArrayList<Integer> games = new ArrayList<>();
            try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_PLAYER_GAMES)) {
                // The query takes the UUID in two placeholders, and both are bound to the same
                // value.
                ps.setString(1, uuid);
                ps.setString(2, uuid);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    games.add(rs.getInt("gameId"));
                }
            }
            // Only a player with no kills, no deaths and no games gets the no-stats message; one
            // with any of these gets the full list.
            if (kills == 0 && deaths == 0 && games.isEmpty()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_NO_STATS, cs, name);
                return;
            }
            // A null winner counts as a draw in any mode, but wins and defeats are counted only
            // for FFA games. A team game that has a winner adds to none of the three, since the
            // player's team is not stored.
            int wins = 0, defeats = 0, draws = 0;
            for (int id : games) {
                try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_GAME)) {
                    ps.setInt(1, id);
                    ResultSet rs = ps.executeQuery();
                    if (rs.next()) {
                        String winner = rs.getString("winner");
                        if (winner == null) {
                            draws++;
                        } else if ("FFA".equals(rs.getString("mode"))) {
                            // The FFA winner is stored as a name, so it is compared with the
                            // resolved name, ignoring case.
                            if (winner.equalsIgnoreCase(name)) {
                                wins++;
                            } else {
                                defeats++;
                            }
                        }
                    }
                }
            }
            // The rank is 1 plus the number of players with strictly more kills, so ties share a
            // rank. For kill counts 10, 7, 7, 3 and a player with 7, the rank is 2. A player with
            // no kills is absent from the list and ranks after every killer.
            int rank = 1;
            for (String[] entry : getKillList(plugin)) {
                if (Integer.parseInt(entry[1]) > kills) {
                    rank++;
                }
            }
            sendHeader(cs, plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYER_STATS_OF, name));
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.RANK, cs, rank + "");
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILLS, cs, kills + "");
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.DEATHS, cs, deaths + "");
            // With no deaths the K/D is the kill count itself (5 kills gives "5.00").
            // Locale.ENGLISH keeps a dot as the decimal sign, so 7 kills and 2 deaths give "3.50".
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KD, cs,
                    String.format(Locale.ENGLISH, "%.2f", deaths == 0 ? kills : (double) kills / deaths));
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.WINS, cs, wins + "");
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.DEFEATS, cs, defeats + "");
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.DRAWS, cs, draws + "");
        } catch (BCDatabaseException | SQLException e) {
            databaseError(plugin, cs, e);
        }
    }

    /**
     * The games, newest first, 15 a page; args[0] is the page (1 if none)
     */
    public static void showGameHistory(BCBow plugin, CommandSender cs, String[] args) {
        if (!hasDatabase(plugin, cs)) {
            return;
        }
        int page = getPage(plugin, cs, args, BCBowCommand.GAMEHISTORY);
        // getPage has already told the sender the usage when it returns below 1.
        if (page < 1) {
            return;
        }
        try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_GAME_HISTORY)) {
            // Only the row offset is bound; page 2 gives offset 15.
            ps.setInt(1, (page - 1) * PAGE_SIZE);
            ResultSet rs = ps.executeQuery();
            ArrayList<String> lines = new ArrayList<>();
            while (rs.next()) {
                String winner = rs.getString("winner");
                lines.add(ChatColor.GOLD + BCBow.PREFIX + ChatColor.AQUA + "#" + rs.getInt("id") + " " + rs.getString("mode")
                        + " - " + plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA) + " " + rs.getInt("arenaId")
                        + " - " + plugin.getMessageHandler().getTextValue(BCBowMessage.PLAYERS, rs.getInt("players") + "")
                        + " - " + (winner != null ? ChatColor.GREEN + winner : "-"));
            }
            // An empty result means the page is past the last game, or there are no games at all.
            if (lines.isEmpty()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOTHING_FOUND, cs);
                return;
            }
            sendHeader(cs, plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEHISTORY, page + ""));
            for (String line : lines) {
                cs.sendMessage(line);
            }
        } catch (BCDatabaseException | SQLException e) {
            databaseError(plugin, cs, e);
        }
    }

    /**
     * The players by their kills, most first, 15 a page; args[0] is the page (1 if none)
     */
    public static void showTopPlayers(BCBow plugin, CommandSender cs, String[] args) {
        if (!hasDatabase(plugin, cs)) {
            return;
        }
        int page = getPage(plugin, cs, args, BCBowCommand.TOP);
        if (page < 1) {
            return;
        }
        try {
            List<String[]> list = getKillList(plugin);
            int first = (page - 1) * PAGE_SIZE;
            // A page past the end gets the nothing-found message; with 20 entries, page 2 starts
            // at index 15 and is shown, but page 3 starts at 30 and is not.
            if (first >= list.size()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOTHING_FOUND, cs);
                return;
            }
            // Ceiling division: 31 entries give (31 + 14) / 15 = 3 pages.
            int pages = (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
            sendHeader(cs, plugin.getMessageHandler().getTextValue(BCBowMessage.TOP_PLAYERS_PAGE, page + "", pages + ""));
            /* players with as many kills share a rank */
            int rank = 1;
            // The loop starts at index 0 rather than at first so that ranks carry over from
            // earlier pages. Ranks follow competition order: the rank becomes i + 1 only when the
            // count differs from the entry before. For counts 9, 9, 5 the ranks are 1, 1, 3.
            for (int i = 0; i < list.size() && i < first + PAGE_SIZE; i++) {
                // Counts are compared as strings; this works because each one was written from an
                // int in the same way.
                if (i > 0 && !list.get(i)[1].equals(list.get(i - 1)[1])) {
                    rank = i + 1;
                }
                if (i >= first) {
                    OfflinePlayer p = plugin.getServer().getOfflinePlayer(UUID.fromString(list.get(i)[0]));
                    // A UUID with no known name is shown as the UUID string itself.
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.POINTS, cs, rank + "",
                            p.getName() != null ? p.getName() : list.get(i)[0], list.get(i)[1]);
                }
            }
        } catch (BCDatabaseException | SQLException e) {
            databaseError(plugin, cs, e);
        }
    }

    /**
     * The achievements a player has unlocked, with the time of each
     */
    public static void showAchievements(BCBow plugin, CommandSender cs, String player) {
        if (!hasDatabase(plugin, cs)) {
            return;
        }
        OfflinePlayer p = plugin.getServer().getOfflinePlayer(player);
        String name = p.getName() != null ? p.getName() : player;
        try {
            // Unlike the other show methods, this one reads through the achievement manager rather
            // than through direct queries, so only BCDatabaseException is caught.
            List<BCAchievementManager.Unlock> unlocked = plugin.getAchievementManager().getUnlocked(p);
            if (unlocked.isEmpty()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOTHING_FOUND, cs);
                return;
            }
            sendHeader(cs, plugin.getMessageHandler().getTextValue(BCBowMessage.UNLOCKED_ACHIEVEMENTS_OF, name,
                    unlocked.size() + "", Achievement.values().length + ""));
            // Times are formatted in the server's default time zone. A new formatter is made on
            // each call, so no formatter is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            for (BCAchievementManager.Unlock u : unlocked) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ACHIEVEMENTS, cs,
                        plugin.getMessageHandler().getTextValue(u.getAchievement().getTitle()),
                        plugin.getMessageHandler().getTextValue(u.getAchievement().getDescription(), u.getArgs()),
                        format.format(u.getTime()));
            }
        } catch (BCDatabaseException e) {
            databaseError(plugin, cs, e);
        }
    }

    /* false (and the sender told) when the database is off */
    private static boolean hasDatabase(BCBow plugin, CommandSender cs) {
        // A null database manager means the database is off; every public method stops here before
        // touching it.
        if (plugin.getDbManager() == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_AVAILABLE_DATABASE_NEEDED, cs);
            return false;
        }
        return true;
    }

    private static void databaseError(BCBow plugin, CommandSender cs, Exception e) {
        // The full exception goes only to the log; the sender sees just the generic database
        // error.
        plugin.getLogger().log(Level.SEVERE, "[Bow] Failed to read the statistics", e);
        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.DATABASE_ERROR, cs);
    }

    private static void sendHeader(CommandSender cs, String text) {
        cs.sendMessage(ChatColor.GOLD + BCBow.PREFIX + ChatColor.AQUA + "--- " + text + " ---");
    }

    /* the page of args[0], 1 if none; 0 (and the sender told the usage) when it is no page */
    private static int getPage(BCBow plugin, CommandSender cs, String[] args, BCBowCommand cmd) {
        // Without an argument the page is 1. Text that is no number becomes 0, and "-2" stays -2;
        // both are below 1, so the usage is sent and the caller stops.
        int page = 1;
        if (args.length > 0) {
            try {
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                page = 0;
            }
        }
        if (page < 1) {
            plugin.getMessageHandler().sendErrorMsg(CoreMessage.CORRECT_USAGE, cs, cmd.getCommandHelp());
        }
        return page;
    }

    /* the count of the query for the player's UUID */
    private static int count(BCBow plugin, BCBowQuery query, String uuid) throws BCDatabaseException, SQLException {
        try (PreparedStatement ps = plugin.getDbManager().prepare(query)) {
            ps.setString(1, uuid);
            ResultSet rs = ps.executeQuery();
            // The count is read from the first column of the first row.
            return rs.next() ? rs.getInt(1) : 0;
        }
    }

    /* {uuid, kills} of every player who killed, most kills first */
    private static List<String[]> getKillList(BCBow plugin) throws BCDatabaseException, SQLException {
        ArrayList<String[]> list = new ArrayList<>();
        try (PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.SELECT_ALL_PLAYER_KILLS_COUNT)) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Rows with a null killer are left out of the ranking.
                if (rs.getString("killer") != null) {
                    list.add(new String[]{rs.getString("killer"), rs.getInt("count") + ""});
                }
            }
        }
        // Sorted by kill count, most first. Collections.sort is stable, so players with equal
        // counts keep the order the query returned them in.
        Collections.sort(list, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                // The subtraction cannot overflow, because kill counts are never negative.
                return Integer.parseInt(b[1]) - Integer.parseInt(a[1]);
            }
        });
        return list;
    }
}
