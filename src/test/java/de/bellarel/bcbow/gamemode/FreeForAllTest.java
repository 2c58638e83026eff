/*
 * Plays FreeForAll games and checks the damage and kill messages, the kill goal, the end-of-time
 * winner, a draw on a tie, killing sprees and the revenge message. The outcomes depend only on who
 * kills whom, in the order of the kill() lines.
 */
package de.bellarel.bcbow.gamemode;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/** FreeForAll, and its win and draw decisions, killing sprees and revenge. */
public class FreeForAllTest extends GameTest {

    @Test
    public void killsByArrowAndKnifeUpToTheKillGoal() throws Exception {
        // With the kill goal at 2, A's second kill ends the game.
        start("FreeForAll", "1", "Admin: /bow flag 1 killstowinffa 2");
        run(join("A", "B"), "wait 21");
        String out = run(kill("A", "B"), "look B");
        // 20 − 7.83 = 12.17 health after the first shot; B respawns on x -5, the line of spawn
        // group 1.
        has(out, "* B took 7.83 damage (health 12.17)", "[to B] [Bow] First blood! A killed B.",
                "[to B] [Bow] A needs only 1 more kill(s) to win!", "* B at -5.0 64.0");
        out = run("hold B 1", "hit B A", "hit B A", "hit B A", "look A");
        // Only the first knife hit's line is matched: 20 − 8.0 = 12.0. After B's kill the scores
        // are 1 each.
        has(out, "* A took 8.0 damage (health 12.0)", "[to A] [Bow] B killed A.", "*     A: 1", "*     B: 1");
        // Only the first kill of a game is First blood.
        lacks(out, "First blood");
        has(run(kill("A", "B")), "[to B] [Bow] A won the game in arena arena!");
    }

    @Test
    public void timeUpGivesTheWinToTheMostKills() throws Exception {
        start("FreeForAll", "1", "Admin: /bow flag 1 maxtime 30");
        // The kills end at A 2, C 1, B 0.
        run(join("A", "B", "C"), "wait 21", kill("A", "B"), kill("C", "B"), kill("A", "C"));
        String out = run("wait 31");
        // The warning comes with 10 seconds left, and the most kills decide the winner at time-up.
        has(out, "[to C] [Bow] The game ends in 10 sec.", "[to console] [Bow] A won the game in arena arena!");
    }

    @Test
    public void aTieForTheMostKillsIsADraw() throws Exception {
        start("FreeForAll", "1");
        run(join("A", "B", "C"), "wait 21", kill("A", "B"), kill("B", "A"));
        String out = run("/bow stop 1");
        // A and B tie at 1 kill each for the most, so stopping the game gives a draw and no
        // winner.
        has(out, "[to console] [Bow] The game in arena arena ended in a draw!");
        lacks(out, "won the game");
    }

    @Test
    public void fiveKillsInARowAreASpreeThatTheNextKillEnds() throws Exception {
        start("FreeForAll", "1");
        run(join("A", "B", "C"), "wait 21");
        String out = run(kill("A", "B"), kill("A", "C"), kill("A", "B"), kill("A", "C"));
        // Four kills in a row are not yet a spree.
        lacks(out, "killing spree");
        out = run(kill("A", "B"), kill("C", "A"));
        // The fifth kill in a row announces the spree, and the next kill of A ends it.
        has(out, "[to B] [Bow] A is on a killing spree: 5 kills in a row!",
                "[to B] [Bow] C ended the killing spree of A!");
    }

    @Test
    public void killingTheLastKillerIsRevengeWithFourPlayers() throws Exception {
        start("FreeForAll", "1");
        run(join("A", "B", "C"), "wait 21", kill("A", "B"));
        String out = run(kill("B", "A"));
        has(out, "[to C] [Bow] B killed A.");
        // With three players, B killing A, its last killer, gives no revenge message.
        lacks(out, "Revenge");
        run(join("D"), kill("C", "D"));
        // After D joins there are four players, and D killing C, its last killer, is announced as
        // revenge.
        has(run(kill("D", "C")), "[to A] [Bow] Revenge! D killed C.");
    }
}
