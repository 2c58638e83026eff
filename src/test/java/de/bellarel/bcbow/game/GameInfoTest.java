/*
 * Checks the answer of /bow gameinfo, asked by arena name, by arena id or by a player in a game,
 * and the scoreboard sidebar that "look" prints, by matching the text the server prints for
 * console lines.
 */
package de.bellarel.bcbow.game;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/** The game info and the sidebar. */
public class GameInfoTest extends GameTest {

    @Test
    public void gameInfoOfAnArenaOrOwnGame() throws Exception {
        start("FreeForAll", "1");
        // "arena" is the name TestServer.arena gives arena 1, so the command also takes a name;
        // with nobody joined there is no game yet.
        has(run("/bow gameinfo arena"), "[to console] [Bow] There is no game in this arena.");
        // Asked from the console, so the answer is printed "to console"; one player leaves the
        // game Waiting.
        has(run(join("A"), "/bow gameinfo 1"), "[to console] [Bow] Game: Waiting", "[to console] [Bow] Players: 1");
        // The 21-second wait passes the start countdown, so the game is Running; after the one
        // kill, A shows 1/0 and B shows 0/1.
        String out = run(join("B"), "wait 21", kill("A", "B"), "A: /bow gameinfo");
        // 25 is the kill goal when no killstowinffa flag is set.
        has(out, "[to A] [Bow] --- Game info ---", "[to A] [Bow] Game: Running", "[to A] [Bow] Game mode: FreeForAll",
                "[to A] [Bow] Players: 2", "[to A] [Bow] Kills to win: 25", "[to A] [Bow] A: 1/0", "[to A] [Bow] B: 0/1");
    }

    @Test
    public void sidebarShowsTimeGoalAndScoresUntilLeaving() throws Exception {
        start("FreeForAll", "1", "Admin: /bow flag 1 maxtime 30", "Admin: /bow flag 1 killstowinffa 3");
        run(join("A", "B", "C"), "wait 21");
        // The sidebar's 0:25 is the 30-second limit less the 5 seconds waited.
        String out = run(kill("A", "B"), "wait 5", "look C");
        has(out, "*   sidebar: FreeForAll 0:25", "*     Kills to win: 3", "*     A: 1", "*     B: 0", "*     C: 0");
        // A player who has left gets no sidebar at all.
        lacks(run("C: /bow leave", "look C"), "sidebar");
        out = run("look A");
        has(out, "*     A: 1");
        // The remaining players' sidebars keep A's kill and drop the row of C, who left.
        lacks(out, "*     C:");
    }
}
