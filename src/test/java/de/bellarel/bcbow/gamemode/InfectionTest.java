/*
 * Plays Infection games and checks zombie volunteering, infection by a zombie's hit, and the three
 * endings. These are zombies infecting every human, humans outlasting the time limit, and the last
 * human leaving. Zombies are expected on x 5 and humans on x -5, the lines of spawn groups 2 and 1
 * in TestServer.arena.
 */
package de.bellarel.bcbow.gamemode;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/** Infection, and who wins it. */
public class InfectionTest extends GameTest {

    @Test
    public void theVolunteerStartsAsZombieAndInfectsTheHumans() throws Exception {
        // The autostart value matches the five players, A to E, who join before the wait.
        start("Infection", "1,2", "Admin: /bow flag 1 autostart 5");
        String out = run(join("A", "B"), "A: /bow zombie", "A: /bow zombie");
        // The second volunteering is refused.
        has(out, "[to A] [Bow] You volunteered to start as a zombie.",
                "[to A] [Bow] You have already volunteered to be a zombie.");
        out = run(join("C", "D", "E"), "wait 21", "look A", "look B");
        // The volunteer A starts as the only zombie, with a sword held and a skull helmet, while B
        // keeps a bow; the sidebar counts 4 humans to 1 zombie.
        has(out, "[to C] [Bow] A has been infected!", "* A at 5.0 64.0", "slot 0: DIAMOND_SWORD x1 (held)",
                "helmet: SKULL_ITEM:2 x1", "* B at -5.0 64.0", "slot 0: BOW", "*     Humans: 4", "*     Zombies: 1");
        out = run("hit A B", "look B");
        // One hit by a zombie infects B, who moves to the zombies' x 5 and gets a sword.
        has(out, "[to C] [Bow] B has been infected!", "* B at 5.0 64.0", "slot 0: DIAMOND_SWORD x1 (held)");
        // Humans remain, so nobody has won yet.
        lacks(out, "won the game");
        // The last three humans are infected, so the zombies win.
        has(run("hit A C", "hit B D", "hit B E"), "[to console] [Bow] Zombies won the game in arena arena!");
    }

    @Test
    public void aVolunteerWhoQuitsIsNoZombie() throws Exception {
        start("Infection", "1,2", "Admin: /bow flag 1 autostart 3");
        String out = run(join("A", "B", "C", "D"), "A: /bow zombie", "quit A", "wait 21", "look B");
        // A's volunteering ends with the quit: no infection message for A and no exception in the
        // output.
        lacks(out, "A has been infected!", "Exception");
        // The game still starts with exactly one zombie.
        has(out, "*     Zombies: 1");
    }

    @Test
    public void zombieOnlyInInfection() throws Exception {
        start("FreeForAll", "1");
        has(run(join("A"), "A: /bow zombie"), "[to A] [Bow] This only works in an Infection game.");
    }

    @Test
    public void humansWhoSurviveTheTimeWin() throws Exception {
        start("Infection", "1,2", "Admin: /bow flag 1 maxtime 30");
        run(join("A", "B"), "wait 21");
        // Nobody is infected within the 30-second limit, so the humans win.
        has(run("wait 31"), "[to console] [Bow] Humans won the game in arena arena!");
    }

    @Test
    public void zombiesWinWhenTheLastHumanLeaves() throws Exception {
        start("Infection", "1,2", "Admin: /bow flag 1 autostart 3");
        run(join("A"), "A: /bow zombie", join("B", "C"), "wait 21");
        // C is still human, so B leaving ends nothing.
        lacks(run("B: /bow leave"), "won the game");
        // With no humans left, the zombies win.
        has(run("C: /bow leave"), "[to console] [Bow] Zombies won the game in arena arena!");
    }
}
