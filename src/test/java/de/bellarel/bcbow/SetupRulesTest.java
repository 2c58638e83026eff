/*
 * Checks the rules that arena setup depends on by typing commands into a fresh TestServer and
 * reading its chat output or the saved data.yml. Each test gets a new server in its own temporary
 * folder, started before the test and sent "stop" after it. The arena helper builds arenas in
 * order and gives spawn groups numbers that keep counting across arenas, tracked in the arenas and
 * groups counters. The ready helper adds a game mode and reports which of the two "Game mode
 * added" answers came back, so each mode test can show the smallest setup that passes.
 */
package de.bellarel.bcbow;

import static de.bellarel.bcbow.SetupTest.data;
import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules that setting up arenas rests on: flag values, the readiness of each game mode, the
 * checks of the commands' arguments and permissions, and the English message texts
 */
public class SetupRulesTest {

    /**
     * A new folder for every test serves as the server's root, so saved arenas from one test never
     * reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;
    /**
     * These counters follow the numbers the plug-in gives out: arenas 1, 2, … and spawn groups
     * numbered across all arenas, so arena 2's first group is group 3 after arena(2, 2).
     */
    private int arenas, groups;

    @Before
    public void start() throws Exception {
        // start() returns the server it started, which is what gets kept here.
        server = new TestServer(folder.getRoot()).start();
    }

    @After
    public void stop() throws Exception {
        // JUnit runs this after failed tests too, so the server is always stopped.
        server.run("stop");
    }

    @Test
    public void flagValuesFromTheLowestAllowed() throws Exception {
        arena();
        // Each pair is a flag and the lowest value it accepts. The loop first sends one below that
        // value, which must be refused, and then the value itself, which must be accepted.
        String[][] lowest = {{"MAXPLAYERS", "2"}, {"MAXTIME", "30"}, {"KILLSTOWINFFA", "1"}, {"KILLSTOWINTDM", "1"},
            {"FLAGCAPTURES", "1"}, {"MINPLAYERS", "2"}, {"AUTOSTART", "2"}};
        for (String[] f : lowest) {
            String below = String.valueOf(Integer.parseInt(f[1]) - 1);
            // The command takes the flag in lower case, but the answers and the data.yml key use
            // the upper-case name. For MAXTIME this sends "maxtime 29" and then "maxtime 30".
            String out = server.run("Admin: /bow flag 1 " + f[0].toLowerCase() + " " + below,
                    "Admin: /bow flag 1 " + f[0].toLowerCase() + " " + f[1]);
            has(out, "[to Admin] [Bow] Invalid value for flag " + f[0] + ": " + below,
                    "[to Admin] [Bow] Flag " + f[0] + " set to " + f[1] + ".");
            // YAML reads the stored number back as an Integer, so the expected value is boxed the
            // same way before comparing.
            assertEquals(Integer.valueOf(f[1]), data(server, "arenas.1.flags_int." + f[0]));
        }
    }

    @Test
    public void flagValuesRefused() throws Exception {
        arena();
        // The four refusals are a value that is not a number, a missing value, an unknown flag,
        // and a location flag whose clicked block at x 50 lies outside the arena's -10..10 box.
        String out = server.run("Admin: /bow flag 1 maxtime abc", "Admin: /bow flag 1 minplayers", "Admin: /bow flag 1 speed 3",
                "Admin: /bow flag 1 ctfflag_red", "click Admin 50 64 0");
        // A missing value is reported with the word "null" as its value.
        has(out, "[to Admin] [Bow] Invalid value for flag MAXTIME: abc", "[to Admin] [Bow] Invalid value for flag MINPLAYERS: null",
                "[to Admin] [Bow] Unknown flag. Type /bow help flags for the list.",
                "[to Admin] [Bow] Invalid value for flag CTFFLAG_RED: X:50 Y:64 Z:0");
        // The refused commands leave the stored values at 600 and 2 and leave the red flag's
        // location unset.
        assertEquals(600, data(server, "arenas.1.flags_int.MAXTIME"));
        assertEquals(2, data(server, "arenas.1.flags_int.MINPLAYERS"));
        assertNull(data(server, "arenas.1.flags_loc.CTFFLAG_RED"));
    }

    @Test
    public void freeForAllNeedsFourSpawns() throws Exception {
        // Group 1 has 3 spawns and group 2 has 1. FreeForAll on group 1 alone is not ready, but
        // groups 1 and 2 together, with 4 spawns, are.
        arena(3, 1);
        assertFalse(ready("1 FreeForAll 1"));
        assertTrue(ready("1 FreeForAll 1,2"));
    }

    @Test
    public void teamDeathmatchNeedsTwoGroupsOfTwoSpawns() throws Exception {
        // Groups 1 and 3 have two spawns each and group 2 has one. One group is too few, and a
        // group of one spawn holds the mode back, so only 1,3 passes.
        arena(2, 1, 2);
        assertFalse(ready("1 TeamDeathmatch 1"));
        assertFalse(ready("1 TeamDeathmatch 1,2"));
        assertTrue(ready("1 TeamDeathmatch 1,3"));
    }

    @Test
    public void captureTheFlagNeedsTwoGroupsAndBothFlags() throws Exception {
        // Two groups of two spawns. With only the red flag set the mode is not ready, and with
        // both flags set one group is still too few.
        arena(2, 2);
        server.run("Admin: /bow flag 1 ctfflag_red", "click Admin 8 64 0");
        assertFalse(ready("1 CaptureTheFlag 1,2"));
        server.run("Admin: /bow flag 1 ctfflag_blue", "click Admin -8 64 0");
        assertFalse(ready("1 CaptureTheFlag 1"));
        assertTrue(ready("1 CaptureTheFlag 1,2"));
        // Arena 2 gets groups 3 and 4 and only its blue flag. The flags set on arena 1 do not
        // count for it.
        arena(2, 2);
        server.run("Admin: /bow flag 2 ctfflag_blue", "click Admin -8 64 0");
        assertFalse(ready("2 CaptureTheFlag 3,4"));
    }

    @Test
    public void infectionNeedsTwoGroupsOfMoreThanOneSpawn() throws Exception {
        // Same layout as the team test. Any pair that includes group 2, which has a single spawn,
        // is refused, as is a single group.
        arena(2, 1, 2);
        assertFalse(ready("1 Infection 1"));
        assertFalse(ready("1 Infection 1,2"));
        assertFalse(ready("1 Infection 2,3"));
        assertTrue(ready("1 Infection 1,3"));
    }

    @Test
    public void wrongArgumentCountsAnswerTheUsage() throws Exception {
        server.run("join Admin op");
        // Every line has the wrong number of arguments for its command. Only the command word, the
        // first word of the line, is checked after "Correct usage: /bow".
        String[] lines = {"vote x", "zombie x", "join", "leave x", "start 1 2 3", "stop a b", "kick", "suicide x", "creategame",
            "create a b", "remove", "gameinfo a b", "arenainfo", "stats a b", "gamehistory 1 2", "top 1 2", "achievements a b", "select",
            "listarenas x", "addspawn", "removespawn 1", "addspawngroup", "removespawngroup", "listspawns", "listspawngroups a b",
            "addgamemode 1 FreeForAll", "setname 1", "setlobbyspawn a b", "flag 1", "reload 1 2", "save a b", "lobbywall 1 2",
            "enable", "disable", "help", "help me"};
        for (String line : lines) {
            has(server.run("Admin: /bow " + line), "[to Admin] [Bow] Correct usage: /bow " + line.split(" ")[0]);
        }
    }

    @Test
    public void adminCommandsNeedPermission() throws Exception {
        // Bob joins without op. The command list runs in order, so "join 1" puts him in a game
        // before vote, zombie, suicide and the rest, and "leave" comes last. For these only the
        // absence of a permission refusal is checked.
        server.run(TestServer.arena("FreeForAll", "1"));
        server.run("join Bob");
        String[] admin = {"start", "stop", "kick Admin", "creategame 1", "create", "remove 1", "arenainfo 1", "select 1", "listarenas",
            "addspawn 1", "removespawn 1 1", "addspawngroup 1", "removespawngroup 1", "listspawns 1", "listspawngroups",
            "addgamemode 1 FreeForAll 1", "setname 1 x", "setlobbyspawn", "flag 1 maxtime 60", "reload", "save", "lobbywall", "enable 1",
            "disable 1", "help flags"};
        for (String line : admin) {
            has(server.run("Bob: /bow " + line), "[to Bob] [Bow] You do not have permission to do that.");
        }
        String[] everyone = {"join 1", "vote", "zombie", "gameinfo", "suicide", "stats", "gamehistory", "top", "achievements", "leave"};
        for (String line : everyone) {
            lacks(server.run("Bob: /bow " + line), "permission");
        }
    }

    @Test
    public void playerCommandsRefusedFromTheConsole() throws Exception {
        // A line with no player name in front is sent from the console. listarenas is shown to
        // still work there; it answers that no arenas exist.
        String[] playerOnly = {"vote", "zombie", "join 1", "leave", "start", "suicide", "creategame 1", "create", "select 1",
            "addspawn 1", "setlobbyspawn", "flag 1 maxtime 60", "lobbywall"};
        for (String line : playerOnly) {
            has(server.run("/bow " + line), "[to console] [Bow] This command must be executed as a player.");
        }
        has(server.run("/bow listarenas"), "[to console] [Bow] There are no arenas yet.");
    }

    @Test
    public void unknownArenaNotFound() throws Exception {
        arena();
        // "start 20 nope" takes the countdown seconds first and the arena second.
        String[] lines = {"join nope", "creategame nope", "start 20 nope", "remove nope", "setname nope x", "select nope",
            "arenainfo nope", "gameinfo nope", "addspawngroup nope", "addgamemode nope FreeForAll 1", "flag nope maxtime 60",
            "setlobbyspawn nope", "enable nope", "disable nope", "save nope"};
        for (String line : lines) {
            has(server.run("Admin: /bow " + line), "[to Admin] [Bow] Arena not found.");
        }
    }

    @Test
    public void arenaLockedWhileItHasAGame() throws Exception {
        // Bob's join creates a game in arena 1. Every change to the arena, including save and
        // reload of all arenas, is then refused, while arenainfo still answers and shows the arena
        // unchanged and enabled.
        server.run(TestServer.arena("FreeForAll", "1"));
        server.run("join Bob", "Bob: /bow join 1");
        String[] lines = {"creategame 1", "remove 1", "setname 1 x", "addspawngroup 1", "removespawngroup 1", "addgamemode 1 FreeForAll 2",
            "flag 1 maxtime 60", "disable 1", "save 1", "save", "reload 1", "reload"};
        for (String line : lines) {
            has(server.run("Admin: /bow " + line), "[to Admin] [Bow] A game is already in progress.");
        }
        has(server.run("Admin: /bow arenainfo 1"), "[to Admin] [Bow] Name: arena", "[to Admin] [Bow] Spawn groups: 1, 2",
                "[to Admin] [Bow] Status: Enabled");
    }

    @Test
    public void everyMessageHasAnEnglishText() {
        // A message counts as missing when its looked-up text equals its id. All missing ids are
        // gathered first, so a failure lists every one of them. This test runs no commands and
        // only needs the plug-in that @Before started.
        List<String> missing = new ArrayList<>();
        for (BCBowMessage msg : BCBowMessage.values()) {
            if (server.plugin().getMessageHandler().getTextValue(msg).equals(msg.getId())) {
                missing.add(msg.getId());
            }
        }
        assertEquals(Collections.emptyList(), missing);
    }

    /** Admin makes the next arena (-10 60 -10 to 10 70 10) with new spawn groups of these numbers of spawns. */
    private void arena(int... spawns) throws Exception {
        // Every arena gets the same box, -10 60 -10 to 10 70 10, and the next number in arenas.
        server.run("join Admin op", "sel Admin -10 60 -10 10 70 10", "Admin: /bow create");
        arenas++;
        for (int n : spawns) {
            groups++;
            server.run("Admin: /bow addspawngroup " + arenas);
            for (int i = 0; i < n; i++) {
                // x moves by 2 for each group and z by 2 for each spawn, so no two spawns share a
                // spot. For group 1 this is x -6 with z -6, -4, …, and every point stays inside
                // the box up to group 9 and spawn 8.
                server.run("tp Admin " + (2 * groups - 8) + " 64 " + (2 * i - 6), "Admin: /bow addspawn " + groups);
            }
        }
    }

    /** @return whether the game mode that "addgamemode ARENA MODE GROUPS" adds is ready */
    private boolean ready(String arenaModeGroups) throws Exception {
        String out = server.run("Admin: /bow addgamemode " + arenaModeGroups);
        // The "not ready" text differs from "Game mode added." by its comma, so the two answers
        // cannot be mistaken for each other.
        boolean notReady = out.contains("[to Admin] [Bow] Game mode added, but it is not ready yet");
        // Any other answer, such as an unknown mode or spawn group, fails the test and shows the
        // whole output.
        assertTrue(out, notReady || out.contains("[to Admin] [Bow] Game mode added."));
        return !notReady;
    }
}
