/*
 * Checks how a FreeForAll game in arena 1 starts and stops: the autostart countdown, start votes,
 * the start command and kicks. Each test uses GameTest's start() to set up the server and arena,
 * and join() or kill() to produce command lines. Timing is checked through "wait" lines and the
 * countdown messages they let through.
 */
package de.bellarel.bcbow;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import org.junit.Test;

/** Starting and stopping a game. */
public class StartStopTest extends GameTest {

    @Test
    public void autostartCountsDownAndStopEndsTheGame() throws Exception {
        start("FreeForAll", "1");
        // One player alone gets no countdown.
        lacks(run(join("A"), "wait 2"), "starts in");
        String out = run(join("B"), "wait 21");
        // The second player starts a 20-second countdown sent to both players. It is announced at
        // 20, 15 and 10, then every second from 9 down, so 19 and 12 never appear.
        has(out, "[to A] [Bow] The game starts in 20 sec.", "[to B] [Bow] The game starts in 15 sec.",
                "[to A] [Bow] The game starts in 10 sec.", "[to A] [Bow] The game starts in 9 sec.",
                "[to A] [Bow] The game starts in 1 sec.", "[to B] [Bow] The game has started. Good luck!");
        lacks(out, "starts in 12 sec", "starts in 19 sec");
        out = run("Admin: /bow stop arena", "/bow gameinfo arena", "look A");
        has(out, "There is no game in this arena.", "* A at 20.0 64.0 20.0");
    }

    @Test
    public void moreThanHalfOfThePlayersVoteToStart() throws Exception {
        // With autostart raised to 5, four players do not start the game on their own. Two votes
        // out of four are not enough and a repeated vote is refused; the third vote starts the
        // countdown, after which D's vote finds the game in progress.
        start("FreeForAll", "1", "Admin: /bow flag 1 autostart 5");
        run(join("A", "B", "C", "D"));
        String out = run("A: /bow vote", "A: /bow vote", "B: /bow vote", "wait 2");
        has(out, "[to A] [Bow] You voted to start the game.", "[to A] [Bow] You have already voted to start.");
        lacks(out, "starts in");
        out = run("C: /bow vote", "wait 1", "D: /bow vote");
        has(out, "[to D] [Bow] The game starts in 20 sec.", "[to D] [Bow] A game is already in progress.");
    }

    @Test
    public void votesOfPlayersWhoLeftDoNotCount() throws Exception {
        start("FreeForAll", "1", "Admin: /bow flag 1 autostart 5");
        // A's and B's votes leave with them. C's vote is then 1 of 2, not more than half, but
        // after A rejoins and votes it is 2 of 3.
        run(join("A", "B", "C", "D"), "A: /bow vote", "B: /bow vote", "A: /bow leave", "B: /bow leave");
        lacks(run("C: /bow vote"), "starts in");
        has(run("A: /bow join arena", "A: /bow vote", "wait 1"), "[to A] [Bow] You voted to start the game.",
                "[to A] [Bow] The game starts in 20 sec.");
    }

    @Test
    public void startNeedsEnoughPlayersAndWaitsAtLeastFiveSeconds() throws Exception {
        start("FreeForAll", "1", "Admin: /bow flag 1 autostart 3");
        // With one player the start command is refused. With two, a 3-second start is stretched to
        // 5 seconds, and the 20-second autostart countdown does not run.
        has(run(join("A"), "Admin: /bow start 3 arena"),
                "[to Admin] [Bow] There are not enough players to start the game.");
        String out = run(join("B"), "Admin: /bow start 3 arena", "wait 6");
        has(out, "[to A] [Bow] The game starts in 5 sec.", "[to A] [Bow] The game has started. Good luck!");
        lacks(out, "starts in 20 sec");
    }

    @Test
    public void kickSendsThePlayerBackToTheLobby() throws Exception {
        start("FreeForAll", "1");
        // Three players, and "wait 21" lets the game start. The kicked player goes back to the
        // lobby at 20 64 20 without the bow, and two players remain.
        run(join("A", "B", "C"), "wait 21");
        String out = run("Admin: /bow kick C", "look C", "/bow gameinfo arena");
        has(out, "[to C] [Bow] You were kicked from the game.", "[to A] [Bow] C was kicked from the game.",
                "* C at 20.0 64.0 20.0", "[to console] [Bow] Players: 2");
        lacks(out, "slot 0: BOW");
        has(run("Admin: /bow kick Nobody"), "[to Admin] [Bow] Nobody is not in a game.");
    }
}
