/*
 * Runs one two-player FreeForAll game on a TestServer with use-database on or off and the table
 * prefix test_. It then reads the prefixed tables over JDBC and the answers of the stats,
 * gamehistory, top and achievements commands. Each test drops those tables first, so the first
 * game always gets id 1 and no rows carry over between tests.
 */
package de.bellarel.bcbow.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.bellarel.bcbow.TestServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Statistics and achievements in the MariaDB that .ci/mariadb starts (database, user
 * and password bcbow on localhost); the tests fail without it
 */
public class StatsTest {

    /**
     * A fresh folder for each test, so each server starts with a new config and new plug-in data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Alice and Bob join the arena with the kill goal at 1; the tests expect Alice's shots to kill
     * Bob once, which ends the game with Alice as winner.
     */
    private static final String[] GAME = {"join Alice", "join Bob", "Admin: /bow flag 1 killstowinffa 1", "Alice: /bow join 1",
        "Bob: /bow join 1", "wait 21", "shoot Alice Bob", "shoot Alice Bob", "shoot Alice Bob"};

    private static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mariadb://localhost:3306/bcbow", "bcbow", "bcbow");
    }

    private static String uuid(String name) {
        // A name-based UUID of "OfflinePlayer:" plus the name, which is how Bukkit derives offline
        // players' ids; the kill rows are expected to hold these.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()).toString();
    }

    @Before
    public void dropTables() throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // Dropping the tables makes the plug-in create them again, so the first game's id is
            // 1, as the kill row below expects.
            s.executeUpdate("DROP TABLE IF EXISTS test_game, test_kills, test_achievements, test_versions");
        }
    }

    private TestServer server(boolean database) throws Exception {
        // The prefix test_ must match the table names dropped above and queried below.
        TestServer server = new TestServer(tmp.newFolder()).config("use-database: " + database, "prefix: test_").start();
        server.run(TestServer.arena("FreeForAll", "1"));
        return server;
    }

    @Test
    public void gamesAndKillsAreRecordedAndShown() throws Exception {
        TestServer server = server(true);
        server.run(GAME);
        try (Connection c = connect(); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("SELECT arenaId, mode, starter, players, winner, stopreason FROM test_game");
            assertTrue(rs.next());
            // Exactly the one game row: arena 1, mode FFA, starter Bob, 2 players, winner Alice,
            // and the stop reason text.
            assertEquals("1 FFA Bob 2 Alice Alice won!", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3) + " "
                    + rs.getInt(4) + " " + rs.getString(5) + " " + rs.getString(6));
            rs = s.executeQuery("SELECT player, killer, gameId FROM test_kills");
            assertTrue(rs.next());
            // The kill row holds the victim first (Bob), then the killer (Alice), then game 1.
            assertEquals(uuid("Bob") + " " + uuid("Alice") + " 1", rs.getString(1) + " " + rs.getString(2) + " " + rs.getInt(3));
        }
        String out = server.run("Alice: /bow stats", "/bow stats Bob", "/bow gamehistory", "/bow top", "/bow stats Nobody",
                "/bow gamehistory 2");
        // K/D with no deaths shows the kill count: 1 kill and 0 deaths give 1.00.
        assertTrue(out, out.contains("[to Alice] [Bow] --- Statistics of Alice ---\n[to Alice] [Bow] Rank: 1\n"
                + "[to Alice] [Bow] Kills: 1\n[to Alice] [Bow] Deaths: 0\n[to Alice] [Bow] K/D: 1.00\n[to Alice] [Bow] Wins: 1\n"));
        // Bob's 0 kills over 1 death give 0.00.
        assertTrue(out, out.contains("[to console] [Bow] Deaths: 1\n[to console] [Bow] K/D: 0.00\n[to console] [Bow] Wins: 0\n"
                + "[to console] [Bow] Defeats: 1\n"));
        assertTrue(out, out.contains("#1 FFA - Arena 1 - Players: 2 - Alice"));
        assertTrue(out, out.contains("[to console] [Bow] 1. Alice - points: 1"));
        assertTrue(out, out.contains("There are no statistics of Nobody."));
        assertTrue(out, out.contains("Nothing found."));
    }

    @Test
    public void topNamesThePlayersAfterARestart() throws Exception {
        TestServer server = server(true);
        server.run(GAME);
        // After the restart nobody has rejoined, yet the top list still names Alice.
        String out = server.restart().run("/bow top");
        assertTrue(out, out.contains("[to console] [Bow] 1. Alice - points: 1"));
    }

    @Test
    public void withoutDatabaseTheStatsCommandsAnswerTheNotice() throws Exception {
        TestServer server = server(false);
        server.run(GAME);
        String out = server.run("Alice: /bow stats", "/bow gamehistory", "/bow top", "Alice: /bow achievements");
        // The split with limit -1 keeps trailing empty parts, so parts − 1 is the number of
        // notices: one for each of the 4 commands.
        assertEquals(4, out.split("Not available: this needs the database", -1).length - 1);
        // Without the database, no achievement is unlocked either.
        assertFalse(out, out.contains("Achievement unlocked"));
    }

    @Test
    public void achievementsAreUnlockedOnceAndListed() throws Exception {
        TestServer server = server(true);
        String out = server.run(GAME);
        assertTrue(out, out.contains("[to Alice] [Bow] Achievement unlocked: First Game - Join your first game."));
        assertTrue(out, out.contains("[to Alice] [Bow] Achievement unlocked: First Blood - Make the first kill of a game."));
        assertTrue(out, out.contains("[to Bob] [Bow] Achievement unlocked: First Game"));
        out = server.run("Alice: /bow join 1", "Bob: /bow join 1", "wait 21", "shoot Alice Bob", "shoot Alice Bob", "shoot Alice Bob");
        // A second identical game unlocks nothing new, so each achievement is given once.
        assertFalse(out, out.contains("Achievement unlocked"));
        out = server.run("Alice: /bow achievements", "/bow achievements Bob", "/bow achievements Nobody");
        // The totals are 4 of 15 for Alice and 1 of 15 for Bob.
        assertTrue(out, out.contains("[to Alice] [Bow] --- Alice has unlocked 4 of 15 achievements ---"));
        assertTrue(out, out.contains("[to Alice] [Bow] First Kill: Kill another player for the first time. ("));
        assertTrue(out, out.contains("[to console] [Bow] --- Bob has unlocked 1 of 15 achievements ---"));
        // A player with no data gets "Nothing found.".
        assertTrue(out, out.contains("[to console] [Bow] Nothing found."));
    }
}
