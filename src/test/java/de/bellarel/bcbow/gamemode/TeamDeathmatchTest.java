/*
 * Plays TeamDeathmatch games and checks team balance, cancelled friendly fire, the team kill goal,
 * team choice for late joiners, a four-team split, and the end-of-time decision. Teams are read
 * from the helmet that "look" prints, so the tests hold whichever team a player draws.
 */
package de.bellarel.bcbow.gamemode;

import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import de.bellarel.bcbow.GameTest;

import org.junit.Test;

/** TeamDeathmatch, its team choice and its win and draw decisions. */
public class TeamDeathmatchTest extends GameTest {

    /** @return the player's team by the colour of the wool on the head */
    private String team(String player) throws Exception {
        String out = run("look " + player);
        // Wool colour 11 means Blue and 14 means Red; any other helmet gives null.
        return out.contains("helmet: WOOL:11 x1 'Team Blue'") ? "Blue" : out.contains("helmet: WOOL:14 x1 'Team Red'") ? "Red" : null;
    }

    @Test
    public void balancedTeamsWithoutFriendlyFireWinByTeamKills() throws Exception {
        start("TeamDeathmatch", "1,2", "Admin: /bow flag 1 killstowintdm 2");
        run(join("A", "B", "C"), "wait 21");
        String a = team("A"), b = team("B"), c = team("C");
        // The first two players land on different teams.
        assertNotEquals(a, b);
        // C shares a team with exactly one of A and B; that one is C's mate and the other is the
        // enemy.
        String mate = c.equals(a) ? "A" : "B", enemy = c.equals(a) ? "B" : "A";
        // A shot at a teammate is cancelled, and health stays at 20.
        has(run("shoot C " + mate), "* the hit on " + mate + " was cancelled (health 20.0)");
        String out = run(kill("C", enemy), "look C");
        has(out, "C killed " + enemy + ".",
                "[to C] [Bow] Team " + c + " needs only 1 more kill(s) to win!", "*     " + c + ": 1");
        // The mate's kill is the team's second, which wins.
        has(run(kill(mate, enemy)), "[to console] [Bow] Team " + c + " won the game in arena arena!");
    }

    @Test
    public void aNewPlayerJoinsTheSmallerTeamOrOnATieTheOneWithFewerKills() throws Exception {
        start("TeamDeathmatch", "1,2");
        run(join("A", "B"), "wait 21", kill("A", "B"), join("C"));
        // The teams are 1 to 1 in size and B's team has fewer kills, so C joins B.
        assertEquals(team("B"), team("C"));
        run(join("D"));
        // B's team now has two players, so D joins A's smaller team.
        assertEquals(team("A"), team("D"));
    }

    @Test
    public void fourPlayersOnFourTeamsAreOneEach() throws Exception {
        start("TeamDeathmatch", "1,2,3,4");
        for (int round = 0; round < 10; round++) {
            // Each of the ten rounds is a fresh game ended by /bow stop, so a team choice that
            // varies between runs would show; no game-info line may read "Players: 2".
            lacks(run(join("A", "B", "C", "D"), "/bow gameinfo 1", "/bow stop 1"), "Players: 2");
        }
    }

    @Test
    public void atTheEndMoreTeamKillsWinAndEqualOnesDraw() throws Exception {
        start("TeamDeathmatch", "1,2", "Admin: /bow flag 1 maxtime 30");
        run(join("A", "B"), "wait 21");
        // Stopping with no kills gives a draw.
        has(run("/bow stop 1"), "[to console] [Bow] The game in arena arena ended in a draw!");
        run(join("A", "B"), "wait 21", kill("A", "B"));
        String winner = team("A");
        // A's single kill gives A's team the win when the 30 seconds run out.
        has(run("wait 31"), "[to console] [Bow] Team " + winner + " won the game in arena arena!");
    }
}
