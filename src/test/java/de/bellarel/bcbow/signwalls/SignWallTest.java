/*
 * Builds the lobby wall of signs and checks it against an arena's state. The first sign shows the
 * state, the second shows mode, join count and countdown, and the third shows player names.
 * Clicking the second sign joins the game, and the wall is shown to begin at a given arena id.
 */
package de.bellarel.bcbow.signwalls;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/** The lobby wall of signs. */
public class SignWallTest extends GameTest {

    @Test
    public void signsFollowTheArenaAndTheGameAndAClickJoins() throws Exception {
        // A and B only join the server here; Admin stands where the wall will begin.
        start("FreeForAll", "1", "join A", "join B", "tp Admin 30 70 30");
        String out = run("Admin: /bow lobbywall");
        // The wall begins at Admin's block and runs along x: the state sign is at 30, the join
        // sign at 31.
        has(out, "[sign 30 70 30]  | arena | Empty | ", "[sign 31 70 30]  | [Join] | 0/24 | ");
        out = run("click A 31 70 30");
        // Once A joins, the third sign at x 32 lists the player names.
        has(out, "[to A] [Bow] You joined a game of FreeForAll.", "[sign 30 70 30]  | arena | Waiting | ",
                "[sign 31 70 30] FreeForAll | [Join] | 1/24 | ", "[sign 32 70 30] A |  |  | ");
        out = run("click B 31 70 30", "wait 21");
        // The countdown shows on the join sign while Starting, and 0:20 is the time printed; after
        // the wait the state is Running.
        has(out, "[sign 30 70 30]  | arena | Starting | ", "[sign 31 70 30] FreeForAll | [Join] | 2/24 | 0:20",
                "[sign 32 70 30] A | B |  | ", "[sign 30 70 30]  | arena | Running | ");
        out = run("/bow stop 1", "Admin: /bow disable 1");
        // Stopping empties the arena, and disabling marks it Disabled.
        has(out, "[sign 30 70 30]  | arena | Empty | ", "[sign 30 70 30]  | arena | Disabled | ");
        // A click on the join sign of a disabled arena joins nobody.
        lacks(run("join C", "click C 31 70 30"), "joined a game");
    }

    @Test
    public void theWallStartsAtTheStartId() throws Exception {
        start("FreeForAll", "1", "Admin: /bow create second", "tp Admin 30 70 30");
        String out = run("Admin: /bow lobbywall 2");
        // Arena 2 was never enabled, so it shows Disabled; the row below at y 69 stays blank, and
        // arena 1 is not on this wall.
        has(out, "[sign 30 70 30]  | second | Disabled | ", "[sign 30 69 30]  |  |  | ");
        lacks(out, "| arena |");
    }
}
