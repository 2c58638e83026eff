/*
 * End-to-end tests of arena setup, joining and persistence, driven through TestServer command
 * lines and checked against chat output, player state and data.yml. Each test starts a new server
 * in its own temporary folder. restart() is used to show that config and arenas are read back when
 * the plug-in is enabled. data() parses data.yml again on every call, so it shows what is on disk
 * rather than what the plug-in holds. edit() changes that file directly, to show that save
 * overwrites it and reload reads it.
 */
package de.bellarel.bcbow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static de.bellarel.bcbow.TestServer.has;
import static de.bellarel.bcbow.TestServer.lacks;
import static org.junit.Assert.assertTrue;

import de.bellarel.bcbow.gamemode.GameMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.yaml.snakeyaml.Yaml;

/**
 * Setting up arenas, joining them, and saving, reloading and restarting.
 */
public class SetupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestServer server;

    @Before
    public void start() throws Exception {
        server = new TestServer(folder.getRoot()).start();
    }

    @After
    public void stop() throws Exception {
        server.run("stop");
    }

    @Test
    public void enableReadsConfigAndArenas_disableStopsGames() throws Exception {
        // The config line is only read when the plug-in is enabled again, hence the restart. A new
        // arena then takes 3 as its MAXPLAYERS.
        server.config("Max_Players: 3");
        server.restart();
        server.run(TestServer.arena("FreeForAll", "1"));
        assertEquals(3, data("arenas.1.flags_int.MAXPLAYERS"));

        // After a restart, players must join the server again. Bob joins first, and Admin's join,
        // with two stone in his pack, makes the second player. "wait 21" covers the 20-second
        // countdown seen in StartStopTest, after which the game has replaced slot 0 with a bow.
        server.restart();
        String out = run("join Admin op", "join Bob", "Admin: /bw listarenas", "Bob: /bow join arena");
        has(out, "[to Admin] [Bow] Arena #1, arena", "[to Bob] [Bow] You joined a game of FreeForAll.");
        player("Admin").getInventory().addItem(new ItemStack(Material.STONE, 2));
        has(run("Admin: /bow join arena", "wait 21"), "[to Admin] [Bow] The game has started. Good luck!");
        assertEquals(Material.BOW, player("Admin").getInventory().getItem(0).getType());

        // Stopping the server stops the running game. Admin gets back his two stone and is moved
        // to x 20, the lobby spot seen in joining, and Bob, who brought nothing, ends with an
        // empty first slot.
        run("stop");
        Player admin = player("Admin");
        assertEquals("STONE x2", String.valueOf(admin.getInventory().getItem(0)));
        assertEquals(20, admin.getLocation().getBlockX());
        assertNull(player("Bob").getInventory().getItem(0));
    }

    @Test
    public void helpAndUsage() throws Exception {
        // The help is filtered by sender: the console, which cannot play, sees listarenas but not
        // join; Bob, without op, sees join but not the admin commands; Admin, using the /bw alias,
        // sees both.
        String out = run("join Admin op", "join Bob", "/bow", "Bob: /bow", "Admin: /bw");
        has(out, "[to console] /bow listarenas - List all arenas", "[to Bob] /bow join <name|id> - Join the game in an arena",
                "[to Admin] /bow create [name] - Create an arena from your WorldEdit selection", "[to Admin] /bow join <name|id>");
        lacks(out, "[to console] /bow join", "[to Bob] /bow create", "[to Bob] /bow listarenas");

        // The three kinds of refusal: a missing argument, a missing permission, and a player
        // command sent from the console.
        out = run("Admin: /bow join", "Bob: /bow create", "/bow join 1");
        has(out, "[to Admin] [Bow] Correct usage: /bow join <name|id>", "[to Bob] [Bow] You do not have permission to do that.",
                "[to console] [Bow] This command must be executed as a player.");
    }

    @Test
    public void arenas() throws Exception {
        // Creating without a selection fails. "ARENA" is refused like "arena": had it been
        // accepted, the later "create third" would have made arena 4 instead of 3. The unnamed
        // arena then becomes arena 2.
        String out = run("join Admin op", "Admin: /bow create arena", "sel Admin -10 60 -10 10 70 10", "Admin: /bow create arena",
                "Admin: /bow create ARENA", "sel Admin 20 60 20 30 70 30", "Admin: /bow create");
        has(out, "[to Admin] [Bow] Make a WorldEdit selection first.", "[to Admin] [Bow] Arena 1 created.",
                "[to Admin] [Bow] An arena with that name already exists.", "[to Admin] [Bow] Arena 2 created.");

        // A renamed arena can be reached by its new name, and a new arena starts disabled. The new
        // name is already in data.yml without a save.
        out = run("Admin: /bow setname 2 second", "Admin: /bow listarenas", "Admin: /bow arenainfo second");
        has(out, "[to Admin] [Bow] Arena 2 is now named second.", "[to Admin] [Bow] Arena #1, arena", "[to Admin] [Bow] Arena #2, second",
                "[to Admin] [Bow] ID: 2", "[to Admin] [Bow] Name: second", "[to Admin] [Bow] Status: Disabled");
        assertEquals("second", data("arenas.2.name"));

        // select copies arena 1's region into Admin's selection, so arena 3 gets the same bounds,
        // stored as "x;y;z" strings.
        out = run("Admin: /bow select arena", "Admin: /bow create third");
        has(out, "[to Admin] [Bow] The arena is now your WorldEdit selection.", "[to Admin] [Bow] Arena 3 created.");
        assertEquals("-10;60;-10", data("arenas.3.arenaSelection.min"));
        assertEquals("10;70;10", data("arenas.3.arenaSelection.max"));

        // Arena 2's spawn group is group 1 because it is the first group made. Removing the arena
        // takes its spawn groups with it and deletes its data entry, while arena 3 keeps its
        // number.
        out = run("Admin: /bow addspawngroup second", "Admin: /bow remove second", "Admin: /bow listarenas",
                "Admin: /bow listspawngroups");
        has(out, "[to Admin] [Bow] Spawn group 1 added to arena 2.", "[to Admin] [Bow] Arena 2 removed.",
                "[to Admin] [Bow] Arena #3, third");
        lacks(out, "Arena #2", "Spawn group 1: arena 2");
        assertNull(data("arenas.2"));
        assertEquals("third", data("arenas.3.name"));
    }

    @Test
    public void flags() throws Exception {
        run("join Admin op", "sel Admin -10 60 -10 10 70 10", "Admin: /bow create arena");
        has(run("Admin: /bow flag arena maxtime 90"), "[to Admin] [Bow] Flag MAXTIME set to 90.");
        assertEquals(90, data("arenas.1.flags_int.MAXTIME"));

        // A location flag takes two steps: the command arms it and the next left-click on a block
        // sets it. The location is then stored as one semicolon-separated string starting with the
        // world name.
        String out = run("Admin: /bow flag 1 ctfflag_blue", "click Admin -8 64 0");
        has(out, "[to Admin] [Bow] Left-click a block to set CTFFLAG_BLUE, or left-click the air to cancel.",
                "[to Admin] [Bow] Flag CTFFLAG_BLUE set to X: -8 Y:64 Z:0.");
        assertEquals("world;-8.0;64.0;0.0;0.0;0.0", data("arenas.1.flags_loc.CTFFLAG_BLUE"));

        // Clicking the air cancels. The block click that follows is ignored, which shows the
        // pending flag was cleared.
        out = run("Admin: /bow flag 1 ctfflag_red", "click Admin air", "click Admin 8 64 0");
        has(out, "[to Admin] [Bow] Action cancelled.");
        lacks(out, "CTFFLAG_RED set");
        assertNull(data("arenas.1.flags_loc.CTFFLAG_RED"));

        out = run("Admin: /bow help flags");
        has(out, "[to Admin] [Bow] Available flags:", "[to Admin] MAXTIME - Length of a game in seconds (at least 30)");
        // Every FLAG constant must have its own line in the flag help.
        for (GameMode.FLAG flag : GameMode.FLAG.values()) {
            has(out, "[to Admin] " + flag + " - ");
        }
    }

    @Test
    public void spawnGroupsAndSpawns() throws Exception {
        run("join Admin op", "sel Admin -10 60 -10 10 70 10", "Admin: /bow create arena");
        // Two spawns go into group 1, at z -3 and z 3. The third, at x 50, lies outside the arena
        // and is refused.
        String out = run("Admin: /bow addspawngroup arena", "Admin: /bow addspawngroup 1", "tp Admin -5 64 -3", "Admin: /bow addspawn 1",
                "tp Admin -5 64 3", "Admin: /bow addspawn 1", "tp Admin 50 64 0", "Admin: /bow addspawn 1");
        has(out, "[to Admin] [Bow] Spawn group 1 added to arena 1.", "[to Admin] [Bow] Spawn group 2 added to arena 1.",
                "[to Admin] [Bow] Spawn 1 added to spawn group 1.", "[to Admin] [Bow] Spawn 2 added to spawn group 1.",
                "[to Admin] [Bow] You must stand inside the arena.");

        // After removing the empty group 2 and the spawn at z -3, only the spawn at z 3 is listed,
        // and the group reports one spawn.
        out = run("Admin: /bow removespawngroup 2", "Admin: /bow listspawngroups arena", "Admin: /bow removespawn 1 1",
                "Admin: /bow listspawns 1");
        has(out, "[to Admin] [Bow] Spawn group 2 removed.", "[to Admin] [Bow] Spawn group 1: arena 1, spawns: 2",
                "[to Admin] [Bow] Spawn 1 removed.", "[to Admin] [Bow] Spawn 1: X:-5 Y:64 Z:3", "[to Admin] [Bow] Spawns in spawn group 1: 1");
        lacks(out, "Spawn group 2: ", "Z:-3");

        // The same listing after a restart shows that the removals were saved.
        server.restart();
        out = run("join Admin op", "Admin: /bow listspawngroups", "Admin: /bow listspawns 1");
        has(out, "[to Admin] [Bow] Spawn group 1: arena 1, spawns: 1", "[to Admin] [Bow] Spawn 1: X:-5 Y:64 Z:3",
                "[to Admin] [Bow] Spawns in spawn group 1: 1");
        lacks(out, "Spawn group 2: ", "Z:-3");
    }

    @Test
    public void gameModesOnAnArena() throws Exception {
        run("join Admin op", "sel Admin -10 60 -10 10 70 10", "Admin: /bow create arena", "Admin: /bow addspawngroup 1");
        // Four spawns, at z -3, -1, 1 and 3, enough for FreeForAll according to SetupRulesTest.
        for (int z = -3; z <= 3; z += 2) {
            run("tp Admin 0 64 " + z, "Admin: /bow addspawn 1");
        }
        // Arena "other" gets group 2, which has no spawns.
        run("sel Admin 20 60 20 30 70 30", "Admin: /bow create other", "Admin: /bow addspawngroup other");

        // Group 2 belongs to arena "other", so arena 1 cannot use it. FreeForAll on group 1 is
        // added ready, and the same mode on "other" with its empty group is added but not ready.
        String out = run("Admin: /bow addgamemode 1 Football 1", "Admin: /bow addgamemode 1 FreeForAll 2",
                "Admin: /bow addgamemode 1 FreeForAll 1", "Admin: /bow addgamemode other FreeForAll 2");
        has(out, "[to Admin] [Bow] Unknown or unavailable game mode: Football", "[to Admin] [Bow] Spawn group 2 does not exist.",
                "[to Admin] [Bow] Game mode added.",
                "[to Admin] [Bow] Game mode added, but it is not ready yet: check its spawn groups, spawns and flags.");
        assertEquals("[FreeForAll;1%%1]", String.valueOf(data("arenas.1.gamemodes")));

        // Adding the same mode again still leaves a single entry, and arenainfo shows the mode by
        // its short name.
        run("Admin: /bow addgamemode 1 FreeForAll 1");
        assertEquals("[FreeForAll;1%%1]", String.valueOf(data("arenas.1.gamemodes")));
        has(run("Admin: /bow arenainfo 1"), "[to Admin] [Bow] Game modes: FFA");
    }

    @Test
    public void lobbySpawnAndArenaState() throws Exception {
        // Only the op who joins is reminded that the lobby spawn is missing. Enabling an arena is
        // refused until that spawn exists.
        String out = run("join Admin op", "join Bob");
        has(out, "[to Admin] [Bow] The lobby spawn is not set yet: stand on it and type /bow setlobbyspawn.");
        lacks(out, "[to Bob]");
        out = run("sel Admin -10 60 -10 10 70 10", "Admin: /bow create arena", "Admin: /bow addspawngroup 1", "tp Admin -5 64 0",
                "Admin: /bow addspawn 1", "tp Admin 5 64 0", "Admin: /bow addspawn 1", "Admin: /bow enable 1");
        has(out, "[to Admin] [Bow] The lobby spawn is not set yet: stand on it and type /bow setlobbyspawn.");
        lacks(out, "is now enabled");

        // With the lobby spawn set, enabling is still refused because no game mode is ready. Carl,
        // a new op, gets no reminder any more. The spot is stored under
        // other.manager.fallBackWinnerLoc.
        out = run("tp Admin 20 64 20", "Admin: /bow setlobbyspawn", "Admin: /bow enable 1", "join Carl op");
        has(out, "[to Admin] [Bow] Lobby spawn set to your position.", "[to Admin] [Bow] The arena has no game mode that is ready yet.");
        lacks(out, "is now enabled", "[to Carl]");
        assertEquals("world;20.0;64.0;20.0;0.0;0.0", data("other.manager.fallBackWinnerLoc"));

        // Two more spawns at the same spot give group 1 four spawns, so FreeForAll on it is ready.
        run("tp Admin 5 64 2", "Admin: /bow addspawn 1", "Admin: /bow addspawn 1", "Admin: /bow addgamemode 1 FreeForAll 1");
        // A second enable answers "already enabled". The arena's own lobby spawn at 25 64 25 is
        // where Bob lands after leaving, in place of the shared one at 20 64 20.
        out = run("Admin: /bow enable 1", "Admin: /bow enable 1", "tp Admin 25 64 25", "Admin: /bow setlobbyspawn arena",
                "Admin: /bow arenainfo 1", "Bob: /bow join 1", "Bob: /bow leave", "look Bob");
        has(out, "[to Admin] [Bow] Arena 1 is now enabled.", "[to Admin] [Bow] This arena is already enabled.",
                "[to Admin] [Bow] Lobby spawn of arena 1 set to your position.", "[to Admin] [Bow] Status: Enabled",
                "[to Admin] [Bow] Lobby spawn: X:25 Y:64 Z:25", "[to Bob] [Bow] You joined a game of FreeForAll.", "* Bob at 25.0 64.0 25.0");

        // A disabled arena refuses joins, and the disabled state is written to data.yml at once.
        out = run("Admin: /bow disable 1", "Bob: /bow join 1");
        has(out, "[to Admin] [Bow] Arena 1 is now disabled.", "[to Bob] [Bow] This arena is disabled.");
        assertEquals(false, data("arenas.1.enabled"));
    }

    @Test
    public void joining() throws Exception {
        run(TestServer.arena("FreeForAll", "1"));
        run("join Bob", "join Carl", "Admin: /bow flag 1 maxplayers 2", "Admin: /bow flag 1 autostart 3");
        Player bob = player("Bob");
        // Bob's level, exp, game mode and stone are set before joining, so the test can check that
        // joining resets them and leaving restores them.
        bob.getInventory().addItem(new ItemStack(Material.STONE, 3));
        bob.setLevel(5);
        bob.setExp(0.5f);
        bob.setGameMode(org.bukkit.GameMode.CREATIVE);

        // TDM is refused because the arena only has FreeForAll. creategame makes Admin join the
        // new game, so with Bob the game holds two players and Carl finds it full. Inside the game
        // Bob has level 0, exp 0, survival mode and a bow.
        String out = run("Admin: /bow creategame 1 TDM", "Admin: /bow creategame 1 FFA", "Bob: /bow join arena", "look Bob",
                "Carl: /bow join 1");
        has(out, "[to Admin] [Bow] Unknown or unavailable game mode: TDM", "[to Admin] [Bow] You joined a game of FreeForAll.",
                "[to Bob] [Bow] You joined a game of FreeForAll.", "[to Admin] [Bow] Bob joined the game.",
                "level 0, exp 0.0, SURVIVAL", "slot 0: BOW", "[to Carl] [Bow] This game is full.");

        // Leaving restores position, health, food, level, exp, game mode and inventory, and
        // removes the bow.
        out = run("Bob: /bow leave", "look Bob");
        has(out, "[to Bob] [Bow] You left the game.", "[to Admin] [Bow] Bob left the game.",
                "* Bob at 20.0 64.0 20.0, health 20.0, food 20, level 5, exp 0.5, CREATIVE", "slot 0: STONE x3");
        lacks(out, "BOW");

        // Quitting the server counts as leaving the game, so only Admin is left.
        out = run("Carl: /bow join 1", "quit Carl", "Admin: /bow gameinfo");
        has(out, "[to Carl] [Bow] You joined a game of FreeForAll.", "[to Admin] [Bow] Carl left the game.",
                "[to Admin] [Bow] Players: 1");

        // a game that a player could not join is gone again
        out = run("Admin: /bow leave", "Admin: /bow addgamemode 1 TeamDeathmatch 1", "Admin: /bow creategame 1 TDM", "/bow save");
        // The console's save succeeds. arenaLockedWhileItHasAGame shows save is refused while a
        // game exists, so the TDM game Admin could not join was removed.
        has(out, "[to Admin] [Bow] You could not join the game.", "[to console] [Bow] All arenas saved.");
    }

    @Test
    public void saveReloadRestart() throws Exception {
        run(TestServer.arena("FreeForAll", "1"));
        run("Admin: /bow flag 1 maxtime 90");

        // Saving arena 1 writes the plug-in's name over the hand edit, and saving all does the
        // same for MAXTIME.
        edit("name: arena", "name: castle");
        has(run("Admin: /bow save 1"), "[to Admin] [Bow] Arena 1 saved.");
        assertEquals("arena", data("arenas.1.name"));
        edit("MAXTIME: 90", "MAXTIME: 60");
        has(run("Admin: /bow save"), "[to Admin] [Bow] All arenas saved.");
        assertEquals(90, data("arenas.1.flags_int.MAXTIME"));

        // Reload reads the edited file back: arena 1 is now called "castle". Arena 9 does not
        // exist. Reloading all picks up "keep".
        edit("name: arena", "name: castle");
        String out = run("Admin: /bow reload 1", "Admin: /bow listarenas", "Admin: /bow reload 9");
        has(out, "[to Admin] [Bow] Arena 1 reloaded.", "[to Admin] [Bow] Arena #1, castle", "[to Admin] [Bow] Arena not found.");
        edit("name: castle", "name: keep");
        has(run("Admin: /bow reload", "Admin: /bow listarenas"), "[to Admin] [Bow] All arenas reloaded.", "[to Admin] [Bow] Arena #1, keep");

        // After a restart the lobby spawn, spawn groups, game mode, enabled state and MAXTIME 90
        // are all still there, and Bob can join by the reloaded name.
        server.restart();
        out = run("join Admin op", "join Bob", "Admin: /bow arenainfo keep", "Admin: /bow listspawns 2", "Bob: /bow join keep",
                "Bob: /bow gameinfo");
        lacks(out, "lobby spawn is not set");
        has(out, "[to Admin] [Bow] Spawn groups: 1, 2", "[to Admin] [Bow] Game modes: FFA", "[to Admin] [Bow] Status: Enabled",
                "[to Admin] [Bow] Spawn 4: X:5 Y:64 Z:3", "[to Bob] [Bow] You joined a game of FreeForAll.");
        assertEquals(90, data("arenas.1.flags_int.MAXTIME"));
    }

    private String run(String... lines) throws Exception {
        return server.run(lines);
    }

    private Player player(String name) {
        return server.plugin().getServer().getPlayer(name);
    }

    private Object data(String path) throws Exception {
        return data(server, path);
    }

    /** @return the value at a dotted path of data.yml, null when there is none */
    static Object data(TestServer server, String path) throws Exception {
        // The whole file is read and parsed on every call, so each check sees the latest save.
        Object o = new Yaml().load(new String(Files.readAllBytes(server.file("data.yml").toPath()), StandardCharsets.UTF_8));
        // The path is split on dots, so "arenas.1.name" looks up three keys in turn.
        for (String key : path.split("\\.")) {
            Object next = null;
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    // Keys are compared as text because YAML reads a key like 1 as a number, which
                    // "1" in the path would not equal.
                    if (String.valueOf(e.getKey()).equals(key)) {
                        next = e.getValue();
                    }
                }
            }
            // A missing key, or a value that is not a map, gives null, and the remaining keys then
            // stay null.
            o = next;
        }
        return o;
    }

    /** Changes data.yml behind the plug-in's back. */
    private void edit(String from, String to) throws Exception {
        Path p = server.file("data.yml").toPath();
        String s = new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
        // The assertion stops an edit that matches nothing from passing unnoticed. replace changes
        // every match, not just the first.
        assertTrue(s.contains(from));
        Files.write(p, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }
}
