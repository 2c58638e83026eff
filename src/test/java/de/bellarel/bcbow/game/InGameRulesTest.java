/*
 * Checks what players in a running FreeForAll game are refused: commands not listed in
 * allowedCommandsInGame, leaving the arena's cuboid, breaking, placing and dropping, and suicide
 * before the start. It also checks that left-clicking while holding slot 2 shows the game info.
 * Each case matches the printed messages and the positions and blocks that "look", "block" and
 * "move" print.
 */
package de.bellarel.bcbow.game;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;
import de.bellarel.bcbow.TestServer;

import org.junit.Test;

/** What players in a game may and may not do. */
public class InGameRulesTest extends GameTest {

    @Test
    public void onlyBowAndTheAllowedCommands() throws Exception {
        // The config must be written before the server starts, because TestServer.config only
        // writes the file; here it allows msg and no other command.
        server = new TestServer(folder.getRoot()).config("allowedCommandsInGame: \"msg\"");
        start("FreeForAll", "1");
        run(join("A", "B"), "wait 21");
        has(run("A: /tell B hi"), "[to A] [Bow] You cannot use this command during a game.");
        lacks(run("A: /msg B hi"), "You cannot use this command");
        // The /bw form of the bow command is still accepted during a game.
        has(run("A: /bw gameinfo"), "[to A] [Bow] Game mode: FreeForAll");
    }

    @Test
    public void noLeavingTheArenaNoBreakingPlacingOrDropping() throws Exception {
        start("FreeForAll", "1");
        run(join("A", "B"), "wait 21", "tp A 0 64 0");
        // x 30 lies outside the cuboid's x range of -10 to 10, so the move is undone and A stays
        // at 0 64 0.
        String out = run("move A 30 64 0");
        has(out, "[to A] [Bow] You may not leave the arena!", "* A is at 0.0 64.0 0.0");
        // 9 9 is inside the cuboid, so the move stands.
        has(run("move A 9 64 9"), "* A is at 9.0 64.0 9.0");
        has(run("break A 0 63 0"), "* block 0 63 0: STONE:0");
        // The placed block leaves AIR at 0 64 0, and the drop yields nothing.
        has(run("hold A 2", "place A 0 64 0 0 63 0", "drop A"), "* block 0 64 0: AIR:0", "* A dropped nothing");
    }

    @Test
    public void suicideOnlyWhileRunning() throws Exception {
        start("FreeForAll", "1");
        // Without the 21-second wait the game has not started, so suicide is refused.
        has(run(join("A", "B"), "A: /bow suicide"), "[to A] [Bow] You cannot commit suicide now.");
        String out = run("wait 21", "tp A 0 64 0", "A: /bow suicide", "look A");
        // A is back on x -5, the line of spawn group 1 in TestServer.arena.
        has(out, "[to B] [Bow] A committed suicide.", "* A at -5.0 64.0");
    }

    @Test
    public void leftClickWithTheArrowShowsTheGameInfo() throws Exception {
        start("FreeForAll", "1");
        run(join("A", "B"), "wait 21");
        // With the default item held, a click in the air prints no game info.
        lacks(run("click A air"), "Game info");
        has(run("hold A 2", "click A air"), "[to A] [Bow] --- Game info ---", "[to A] [Bow] Players: 2");
    }
}
