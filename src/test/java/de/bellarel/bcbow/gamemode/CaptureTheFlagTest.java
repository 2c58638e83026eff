/*
 * Plays CaptureTheFlag on spawn groups 1 and 2 with the flag blocks that TestServer.arena sets. It
 * covers taking a flag, its return when the carrier dies or quits, capturing it, team choice for
 * late joiners, and the end-of-time decision. Blue wears wool colour 11 and Red wears 14, which is
 * also the colour of the Red flag block.
 */
package de.bellarel.bcbow.gamemode;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/**
 * CaptureTheFlag, its team choice and its win and draw decisions. The first player joins
 * team Blue (flag at -8 64 0), the second team Red (flag at 8 64 0).
 */
public class CaptureTheFlagTest extends GameTest {

    /**
     * A puts the carried flag on top of Blue's own flag block at -8 64 0; the tests expect this to
     * count as a capture.
     */
    private static final String CAPTURE = "place A -8 65 0 -8 64 0";

    @Test
    public void takeTheFlagLoseItOnDeathAndCaptureItToWin() throws Exception {
        start("CaptureTheFlag", "1,2");
        // Before anyone touches it, the Red flag stands as WOOL:14 at 8 64 0, and A, who joined
        // first, wears Blue's helmet.
        has(run(join("A", "B"), "wait 21", "block 8 64 0", "look A"), "* block 8 64 0: WOOL:14",
                "helmet: WOOL:11 x1 'Team Blue'");
        String out = run("break A 8 64 0", "look A");
        // Taking the flag turns its block to AIR and puts the flag in A's held slot 0, and the bow
        // is gone from A's inventory.
        has(out, "[to B] [Bow] A has taken the Red flag!", "* block 8 64 0: AIR:0", "slot 0: WOOL:14 x1 'Flag' (held)");
        lacks(out, "BOW");
        // B's kill of the carrier A restores the Red flag block at its base.
        out = run(kill("B", "A"), "block 8 64 0");
        has(out, "[to A] [Bow] B brought the Red flag back to its base!", "* block 8 64 0: WOOL:14");
        // One capture is enough to end this game; the flag block is restored after the capture.
        out = run("break A 8 64 0", CAPTURE, "block 8 64 0");
        has(out, "[to B] [Bow] A captured the Red flag!", "* block 8 64 0: WOOL:14",
                "[to console] [Bow] Team Blue won the game in arena arena!");
    }

    @Test
    public void theFlagOfACarrierWhoLeavesGoesBack() throws Exception {
        start("CaptureTheFlag", "1,2");
        run(join("A", "B", "C"), "wait 21", "break A 8 64 0");
        // C is there so that the game keeps running after A quits; the flag block still goes back.
        has(run("quit A", "block 8 64 0"), "* block 8 64 0: WOOL:14");
    }

    @Test
    public void aNewPlayerJoinsTheSmallerTeamOrOnATieTheWeakerOne() throws Exception {
        start("CaptureTheFlag", "1,2");
        // After the kill the teams are 1 to 1 in size, and Blue has one kill to Red's none.
        run(join("A", "B"), "wait 21", kill("A", "B"));
        // With equal sizes, C goes to Red, the team with fewer kills.
        has(run(join("C"), "look C"), "helmet: WOOL:14 x1 'Team Red'");
        // Red now has two players to Blue's one, so D goes to Blue.
        has(run(join("D"), "look D"), "helmet: WOOL:11 x1 'Team Blue'");
    }

    @Test
    public void atTheEndCapturesDecideThenKillsThenItIsADraw() throws Exception {
        // With the capture goal at 2, one capture does not end the game; time decides after 30
        // seconds.
        start("CaptureTheFlag", "1,2", "Admin: /bow flag 1 maxtime 30", "Admin: /bow flag 1 flagcaptures 2");
        run(join("A", "B"), "wait 21", "break A 8 64 0", CAPTURE, kill("B", "A"), kill("B", "A"));
        // Blue has 1 capture to 0, against Red's 2 kills, so captures win over kills.
        has(run("wait 31"), "[to console] [Bow] Team Blue won the game in arena arena!");
        run(join("A", "B"), "wait 21", kill("B", "A"));
        // A fresh game in which captures are 0 to 0 and Red leads 1 to 0 in kills, so Red wins.
        has(run("wait 31"), "[to console] [Bow] Team Red won the game in arena arena!");
        run(join("A", "B"), "wait 21");
        // No captures and no kills leave the game a draw.
        has(run("wait 31"), "[to console] [Bow] The game in arena arena ended in a draw!");
    }
}
