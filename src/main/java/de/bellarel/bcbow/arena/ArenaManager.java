/*
 * Keeps the plugin's arenas and spawn groups in two in-memory maps keyed by id, and turns admin
 * command arguments into checked changes to them, answering each sender through the plugin's
 * message handler. The manager object itself is stored through BCYamlClassIO and holds only the
 * spawn group id counter and the fallback winner location; arenas save themselves through
 * Arena.save. Loading code fills the maps through setArenas, addArena, setSpawnGroups and
 * addSpawnGroups, and every map key must equal the stored object's own id, because lookups, the
 * arena check in addGameMode and checkSpawnGroups all go by those ids. Changes that affect how
 * arenas appear call plugin.tryUpdateSignWalls afterwards.
 */
package de.bellarel.bcbow.arena;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;
import com.sk89q.worldedit.bukkit.selections.Selection;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowCommand;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bccore.io.BCPluginReference;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClass;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bellarel.bccore.io.yaml.clazz.BCYamlIOException;
import de.bellarel.bccore.io.yaml.clazz.BCYamlKey;
import de.bellarel.bccore.message.CoreMessage;
import de.bellarel.bccore.utils.LocationConverter;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * setLobbySpawn and addSpawnGroup write this object by passing it to BCYamlClassIO.save, so these
 * annotations decide where that data is stored.
 */
@BCYamlClass(filename = "data", version = 1, root = "other")
public class ArenaManager {

    /**
     * Every message, save and server lookup goes through this reference; the no-argument
     * constructor leaves it unset, so an instance made that way needs it filled in through the
     * BCPluginReference annotation before any method here is called.
     */
    @BCPluginReference
    private BCBow plugin;

    /**
     * Fixed identifier for the single stored manager entry, set here rather than assigned at
     * runtime.
     */
    @BCYamlKey(generated = false)
    private String key = "manager";

    /**
     * Highest spawn group id handed out so far; addSpawnGroup gives the new group this value plus
     * one, so the first group gets id 1, and removing groups never lowers it, so ids are not
     * reused.
     */
    private int lastSpawnGroupKey = 0;

    /*These 2 maps are transient; arenas and spawngroups are saved separately.*/
    private transient TreeMap<Integer, Arena> arenas;
    /**
     * Sorted by id, so listSpawnGroups and getSpawnGroups return groups in ascending id order;
     * entries leave only through removeSpawnGroup, checkSpawnGroups or setSpawnGroups.
     */
    private transient TreeMap<Integer, SpawnGroup> spawnGroups;
    /**
     * Stored with this object by setLobbySpawn; the command form of enableArena refuses to enable
     * any arena while it is null.
     */
    private Location fallBackWinnerLoc; //Fallback in case an arena's lobby spawn is not set

    /**
     * Starts with empty maps but sets neither plugin nor the fallback location.
     */
    public ArenaManager() {
        arenas = new TreeMap<>();
        spawnGroups = new TreeMap<>();
    }

    /**
     * Sets the plugin directly, so it does not depend on the annotation being filled in.
     */
    public ArenaManager(BCBow plugin) {
        this.plugin = plugin;
        spawnGroups = new TreeMap<>();
        arenas = new TreeMap<>();
        fallBackWinnerLoc = null;
    }

    /**
     * Walks a fallback chain until it has a location: the arena's own winner location, then the
     * global fallback, then the spawn of the world holding the arena's selection, then the spawn
     * of the server's first world.
     */
    public Location getWinnerLocation(Arena a) {
        Location l = a.getWinnerLocation();
        if (l == null) {
            if (fallBackWinnerLoc != null) {
                l = fallBackWinnerLoc;
            } else {
                l = a.getArenaSelection().getWorld().getSpawnLocation();
                if (l == null) {
                    l = plugin.getServer().getWorlds().get(0).getSpawnLocation();
                }
            }
        }
        return l;
    }

    /**
     * A null arena argument sets the global fallback location; otherwise the argument is resolved
     * as an id or a name through getArenaByNameOrID and only that arena's winner location is
     * changed and saved.
     */
    public void setLobbySpawn(Player p, String arena) {
        if (arena != null) {
            Arena a = getArenaByNameOrID(arena);
            if (a != null) {
                a.setWinnerLocation(p.getLocation());
                a.save();
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SETLOBBYSPAWN_ARENA, p, a.getId() + "");
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, p);
            }
        } else {
            // Set in memory before the save, so if the save fails the sender gets an error but the
            // new location stays in use until restart.
            fallBackWinnerLoc = p.getLocation();
            try {
                BCYamlClassIO.getNewInstance(plugin, ArenaManager.class).save(this);
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SETLOBBYSPAWN, p);
            } catch (BCYamlIOException e) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, p);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a game mode for the arena from a registered mode name and a comma-separated list of
     * spawn group ids. Every listed group must exist and belong to this arena; the first bad one
     * aborts with nothing created, so the arena is changed only when every check passes.
     */
    public void addGameMode(CommandSender cs, Arena a, String gameModeName, String spawngroups) {
        Class c = plugin.getGameModeController().getGameMode(gameModeName);

        if (c == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, cs, gameModeName);
            return;
        }

        ArrayList<SpawnGroup> sgs = new ArrayList<>();
        // For example "3,5" gives the ids 3 and 5; an empty string gives one empty entry, which
        // fails lookup, while "," gives no entries at all and is caught by the empty check below.
        String[] split = spawngroups.split(",");
        for (String groupName : split) {
            SpawnGroup sg = this.getSpawnGroup(groupName);
            // A group that exists but belongs to another arena gets the same "does not exist"
            // reply as a missing id.
            if (sg == null || sg.getArena() != a.getId()) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, groupName);
                return;
            }
            sgs.add(sg);
        }

        if (sgs.isEmpty()) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, spawngroups);
            return;
        }

        try {
            // The mode class must have a public constructor taking (Arena, String[], BCBow); it is
            // given an empty argument array, and any reflection failure lands in the catch below.
            GameMode gm = (GameMode) c.getConstructor(Arena.class, String[].class, BCBow.class).newInstance(a, new String[]{}, plugin);
            for (SpawnGroup sg : sgs) {
                gm.addSpawnGroup(sg);
            }
            // The mode is added whether or not it is ready; readiness only decides which reply is
            // sent.
            a.addGameMode(gm);

            if (gm.isReady()) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ADDED_GAMEMODE, cs);
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ADDED_NOT_READY_GAMEMODE, cs);
            }
        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR_ADDING_GAMEMODE, cs);
            Logger.getLogger(ArenaManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Creates an arena from the player's WorldEdit cuboid selection. A non-null name must not
     * match an existing one ignoring case, so "Castle" is rejected if "castle" exists; a null name
     * skips the check and gives an unnamed arena.
     */
    public void createArena(Player sender, String name) {
        //Check for name
        if (name != null) {
            for (int id : arenas.keySet()) {
                Arena a = arenas.get(id);
                if (a != null && a.getName() != null && a.getName().equalsIgnoreCase(name)) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_ALREADY_EXSITS, sender);
                    return;
                }
            }
        }
        // The cast assumes the plugin registered as "WorldEdit" is present and is WorldEditPlugin.
        WorldEditPlugin worldEdit = (WorldEditPlugin) plugin.getServer().getPluginManager().getPlugin("WorldEdit");

        Selection sel = worldEdit.getSelection(sender);
        if (sel == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_SELECTION, sender);
            return;
        }

        if (!(sel instanceof CuboidSelection)) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_CUBOID_SELECTION, sender);
            return;
        }

        // Builds a separate CuboidSelection from the selection's world and corner points rather
        // than keeping the player's selection object.
        CuboidSelection cSel = new CuboidSelection(sel.getWorld(), sel.getMinimumPoint(), sel.getMaximumPoint());
        // The new arena starts with an empty spawn group list.
        Arena a = new Arena(-1, name, cSel, new ArrayList<SpawnGroup>(), false, plugin);
        /*
         * Saves the arena, which assigns its id, before it is registered
         * under that id
         */
        a.save();
        arenas.put(a.getId(), a);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_CREATED, sender, a.getId() + "");
        // Sign walls are refreshed so the new arena can appear on them.
        plugin.tryUpdateSignWalls();
    }

    public void addArena(Arena a) {
        arenas.put(a.getId(), a);
    }

    /**
     * Removes the arena from the map, then drops spawn groups that now point at no arena, then
     * rewrites the stored arenas as the full list of those left, which is how the removed one
     * disappears from storage.
     */
    public void removeArena(CommandSender sender, Arena arena) {
        int id = arena.getId();
        arenas.remove(id);
        checkSpawnGroups();

        try {
            // If this save fails, the arena is still gone from memory; only the stored copy keeps
            // it until the next successful save.
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(arenas.values().toArray());
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_DELETED, sender, id + "");
        } catch (BCYamlIOException ex) {
            plugin.getLogger().log(Level.WARNING, "Failed to save arenas! Error was: {0}", ex.getMessage());
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, sender);
        }

        plugin.tryUpdateSignWalls();
    }

    /**
     * A null or empty name is applied without a uniqueness check or sign refresh. Any other name
     * is rejected if any arena, the target included, already has it ignoring case, so setting an
     * arena's current name again returns the "already exists" error.
     */
    public void setName(CommandSender sender, Arena arena, String name) {
        if (name == null || name.equalsIgnoreCase("")) {
            arena.setName(name);
        } else {
            //Check for name
            for (Arena a : arenas.values()) {
                if (a != null && a.getName() != null && a.getName().equalsIgnoreCase(name)) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_ALREADY_EXSITS, sender);
                    return;
                }
            }
            arena.setName(name);
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SET_NAME, sender, arena.getId() + "", arena.getName());
            plugin.tryUpdateSignWalls();
            return;
        }
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SET_NAME, sender, arena.getId() + "", arena.getName());
    }

    /**
     * Parses the flag name into GameMode.FLAG ignoring case, checks the value against that flag's
     * rule, and stores it in the arena's flag map. Minimums: MAXPLAYERS, MINPLAYERS and AUTOSTART
     * at least 2, MAXTIME at least 30, KILLSTOWINFFA, KILLSTOWINTDM and FLAGCAPTURES at least 1;
     * the two CTF flags take a location that must lie inside the arena.
     */
    public void setFlag(Player sender, Arena arena, String flag, String value) {
        try {
            // For example "maxtime" becomes MAXTIME; a name with no matching constant throws
            // IllegalArgumentException, which the outer catch reports as an unknown flag.
            GameMode.FLAG f = GameMode.FLAG.valueOf(flag.toUpperCase());
            HashMap<GameMode.FLAG, Object> flags = arena.getFlags();

            switch (f) {
                //INT Values
                case MAXPLAYERS: {
                    if (value != null) {
                        // This inner catch is needed because NumberFormatException extends
                        // IllegalArgumentException; without it a non-numeric value would reach the
                        // outer catch and be reported as an unknown flag instead of an invalid
                        // value.
                        try {
                            int max = Integer.parseInt(value);
                            // "1" is rejected and "2" is accepted.
                            if (max >= 2) {
                                flags.put(f, max);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, f.toString(), max + "");
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                        }
                        break;
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                        break;
                    }
                }
                case MAXTIME: {
                    if (value != null) {
                        try {
                            int time = Integer.parseInt(value);
                            // "20" is rejected and "30" is accepted.
                            if (time >= 30) {
                                flags.put(f, time);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, f.toString(), time + "");
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                        }
                        break;
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, "null", f.toString());
                        break;
                    }
                }
                // These three flags share one rule, so "0" is rejected and "1" is accepted for
                // each.
                case KILLSTOWINFFA:
                case KILLSTOWINTDM:
                case FLAGCAPTURES: {
                    if (value != null) {
                        try {
                            int kills = Integer.parseInt(value);
                            if (kills >= 1) {
                                flags.put(f, kills);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, f.toString(), kills + "");
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                        }
                        break;
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, "null", f.toString());
                        break;
                    }
                }
                // Both flags share the at-least-2 rule of MAXPLAYERS.
                case MINPLAYERS:
                case AUTOSTART: {
                    if (value != null) {
                        try {
                            int players = Integer.parseInt(value);
                            if (players >= 2) {
                                flags.put(f, players);
                                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, f.toString(), players + "");
                            } else {
                                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                            }
                        } catch (NumberFormatException e) {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, value, f.toString());
                        }
                        break;
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, "null", f.toString());
                        break;
                    }
                }
                //Location Values
                case CTFFLAG_RED:
                // The value is turned into a Location by LocationConverter only to check it
                // against the arena; the map keeps the original string, and the reply shows block
                // coordinates.
                case CTFFLAG_BLUE: {
                    if (value != null) {
                        Location l = LocationConverter.getLocation(value, plugin);
                        if (arena.contains(l)) {
                            flags.put(f, value);
                            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.FLAG_SET_TO, sender, f.toString(), "X: " + l.getBlockX() + " Y:" + l.getBlockY() + " Z:" + l.getBlockZ());
                        } else {
                            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender,
                                    "X:" + l.getBlockX() + " Y:" + l.getBlockY() + " Z:" + l.getBlockZ(), f.toString());
                        }
                        break;
                    } else {
                        plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FLAG_INVALID_VALUE, sender, "null", f.toString());
                        break;
                    }
                }
                // Any flag constant not listed in a case above ends here and is reported as
                // unknown.
                default: {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_FLAG, sender);
                }
            }
            // Runs after every branch, including rejected values and the default case, writing
            // back the map read at the start.
            arena.setFlags(flags);
            plugin.tryUpdateSignWalls();
        } catch (IllegalArgumentException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_FLAG, sender);
        }
    }

    /**
     * Builds display strings from the arena's state, then sends a header and seven info lines. A
     * missing name shows as empty text and a missing winner location as "-".
     */
    public void arenaInfo(CommandSender cs, Arena a) {
        String id = a.getId() + "";
        String name = a.getName();
        if (name == null) {
            name = "";
        }

        String spawngroups = "";
        ArrayList<SpawnGroup> sgs = a.getSpawnGroups();
        for (int i = 0; i < sgs.size(); i++) {
            SpawnGroup sg = sgs.get(i);
            // Ids are joined with ", " and no separator after the last, so groups 1 and 4 give "1,
            // 4".
            spawngroups += (sg.getID() + (i == (sgs.size() - 1) ? "" : ", "));
        }

        String gamemodes = "";
        int counter = 0;
        HashSet<GameMode> gms = a.getGameModes();
        for (GameMode gm : gms) {
            // A HashSet has no index, so a counter finds the last element to leave off its
            // separator; ready modes are green, others red, and the order follows the set's
            // iteration.
            gamemodes += ((gm.isReady() ? ChatColor.GREEN : ChatColor.RED) + gm.getShortName() + ChatColor.AQUA + (counter == (gms.size() - 1) ? "" : ", "));
            counter++;
        }
        String enabled = plugin.getMessageHandler().getTextValue((a.isEnabled() ? BCBowMessage.ENABLED : BCBowMessage.DISABLED));
        String winnerLoc = "-";
        if (a.getWinnerLocation() != null) {
            winnerLoc = "X:" + a.getWinnerLocation().getBlockX() + " Y:" + a.getWinnerLocation().getBlockY() + " Z:" + a.getWinnerLocation().getBlockZ();
        }
        // A null game means the arena is empty; running is checked before starting, so a game
        // reporting both shows as running.
        String gameRunning;
        if (a.getArenaGame() == null) {
            gameRunning = plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY);
        } else if (a.getArenaGame().isRunning()) {
            gameRunning = plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING);
        } else if (a.getArenaGame().isStarting()) {
            gameRunning = plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING);
        } else {
            gameRunning = plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING);
        }

        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_INFO, cs);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ID, cs, id);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.NAME, cs, name);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUPS, cs, spawngroups);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ARENA_GAMEMODES, cs, gamemodes);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.IS_ENABLED, cs, enabled);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.LOBBYSPAWN, cs, winnerLoc);
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAME_STATE, cs, gameRunning);
    }

    /**
     * Spawns are numbered from 1, the same numbering removeSpawn expects.
     */
    public void listSpawns(CommandSender sender, String spawngroup) {
        SpawnGroup sg = this.getSpawnGroup(spawngroup, sender);
        if (sg != null) {
            ArrayList<Location> spawns = sg.getSpawns();
            for (int i = 0; i < spawns.size(); i++) {
                Location l = spawns.get(i);
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWN_INFO, sender, i + 1 + "",
                        l.getBlockX() + "", l.getBlockY() + "", l.getBlockZ() + "");
            }
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWN_INFO_FINISHED, sender,
                    sg.getID() + "", spawns.size() + "");
        }
    }

    /**
     * Adds the player's current position to the group, but only if that position lies inside the
     * arena the group belongs to.
     */
    public void addSpawn(Player p, String spawngroup) {
        //Find matching spawngroup
        SpawnGroup sg = this.getSpawnGroup(spawngroup, p);
        if (sg != null) {
            //Check for location
            Location l = p.getLocation();
            //Find matching arena
            Arena a = this.getArena(sg.getArena());
            if (a.contains(l)) {
                //The players location is in the arena. Add the location and output info message
                int index = sg.addSpawnPoint(l) + 1;
                // Only the arena's "spawngroups" part is written, which holds the new spawn.
                a.save("spawngroups");
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ADDED_SPAWN, p, index + "", sg.getID() + "");
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INCORRECT_POSITION, p);
            }
        }
    }

    /**
     * Removes a spawn by its 1-based number: with 3 spawns, "3" removes index 2, while "0" and "4"
     * are rejected as missing.
     */
    public void removeSpawn(CommandSender cs, String spawngroup, String id) {
        //Find matching spawngroup
        SpawnGroup sg = this.getSpawnGroup(spawngroup, cs);
        if (sg == null) {
            return;
        }

        try {
            int sID = Integer.parseInt(id);
            if (sID >= 1 && sg.getSpawns().size() >= sID) {
                sg.removeSpawnPoint(sID - 1);
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWN_REMOVED, cs, id);
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWN_NOT_EXISTS, cs, id);
            }
        } catch (NumberFormatException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, id);
        }
        // Runs after every outcome, including rejected or non-numeric ids, so the arena's spawn
        // groups are saved either way.
        getArena(sg.getArena()).save("spawngroups");
    }

    /**
     * Returns the first arena, in ascending id order, whose name matches ignoring case; unnamed
     * arenas are skipped and null means no match.
     */
    public Arena getArena(String name) {
        Arena a = null;
        for (Arena arena : arenas.values()) {
            if (arena.getName() != null && arena.getName().equalsIgnoreCase(name)) {
                a = arena;
                break;
            }
        }
        return a;
    }

    public Arena getArena(int id) {
        return arenas.get(id);
    }

    /**
     * Tries the text as an id first, then as a name: "7" gives arena 7 if it exists, otherwise an
     * arena named "7"; non-numeric text is only matched by name.
     */
    public Arena getArenaByNameOrID(String arena) {
        if (arena == null) {
            return null;
        }
        Arena a = null;
        try {
            a = getArena(Integer.parseInt(arena));
        } catch (NumberFormatException ex) {
        }
        if (a == null) {
            a = getArena(arena);
        }
        return a;
    }

    /**
     * Compares game objects by identity; a null argument matches the first arena, by id, that has
     * no game.
     */
    public Arena getArena(Game g) {
        for (int id : arenas.keySet()) {
            Arena arena = arenas.get(id);
            if (arena.getArenaGame() == g) {
                return arena;
            }
        }
        return null;
    }

    /**
     * Command form: reports and stops when the arena is already in the requested state. Enabling
     * also needs the global fallback location and at least one ready game mode; disabling needs
     * neither.
     */
    public void enableArena(CommandSender cs, Arena a, boolean b) {
        if (a.isEnabled() == b) {
            if (b) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_ENABLED, cs);
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_DISABLED, cs);
            }
            return;
        }
        HashSet<GameMode> gms = a.getGameModes();
        boolean isReady = false;
        //Check if the global lobby spawn is set (only enabling needs it)
        if (fallBackWinnerLoc != null || !b) {
            for (GameMode gm : gms) {
                if (gm.isReady()) {
                    isReady = true;
                    break;
                }
            }
            if (!isReady && b) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_READY, cs);
                return;
            }
            a.setEnabled(b);

            if (b) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_ENABLE, cs, a.getId() + "");
            } else {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_DISABLE, cs, a.getId() + "");
            }
            plugin.tryUpdateSignWalls();
        } else {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.LOBBYSPAWN_NOT_SET, cs);
        }
    }

    /**
     * Silent form with the same readiness rule but no messages and no fallback location check.
     */
    public void enableArena(Arena a, boolean b) {
        if (a.isEnabled() == b) {
            return;
        }
        HashSet<GameMode> gms = a.getGameModes();
        boolean isReady = false;
        for (GameMode gm : gms) {
            if (gm.isReady()) {
                isReady = true;
                break;
            }
        }
        if (!isReady && b) {
            return;
        }
        a.setEnabled(b);

        plugin.tryUpdateSignWalls();
    }

    /**
     * Creates an empty spawn group for the arena with the next id, e.g. a counter of 4 gives group
     * 5, and saves only the counter field. If that save fails it is only logged and the group is
     * still registered in both the arena's list and this manager's map.
     */
    public void addSpawnGroup(CommandSender cs, Arena a) {
        SpawnGroup sg = new SpawnGroup((this.lastSpawnGroupKey + 1), a.getId());
        lastSpawnGroupKey++;
        try {
            BCYamlClassIO.getNewInstance(plugin, ArenaManager.class).save(this, "lastSpawnGroupKey");
        } catch (BCYamlIOException ex) {
            Logger.getLogger(ArenaManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        ArrayList<SpawnGroup> spawngroups = a.getSpawnGroups();
        spawngroups.add(sg);
        a.setSpawnGroups(spawngroups);

        spawnGroups.put(sg.getID(), sg);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWNGROUP_ADDED, cs, sg.getID() + "", a.getId() + "");
    }

    /**
     * Removes a spawn group from its arena and from this manager. It refuses while the arena has a
     * game, drops every game mode that uses the group, and disables the arena if it was enabled
     * and no modes are left. When the arena is not found, only the map entry is removed.
     */
    public void removeSpawnGroup(CommandSender cs, String spawngroup) {
        SpawnGroup sg = getSpawnGroup(spawngroup, cs);
        if (sg == null) {
            return;
        }
        /*
         * Unpairs the spawngroup from the gamemodes within the arena. Also
         * disables the arena if enabled and no gamemodes remain
         */
        Arena a = this.getArena(sg.getArena());
        if (a != null) {
            if (a.getArenaGame() != null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
                return;
            }
            // Works on a copy so that removing modes does not change the set being read; walking
            // backwards keeps the remaining indexes valid after each removal.
            ArrayList<GameMode> gms = new ArrayList<>(a.getGameModes());
            for (int i = gms.size() - 1; i >= 0; i--) {
                GameMode gm = gms.get(i);
                if (gm.getSpawnGroups().contains(sg)) {
                    gms.remove(gm);
                }
            }
            // The arena's own set is cleared and refilled with the kept modes before it is passed
            // back through setGameModes.
            HashSet<GameMode> gamemodes = a.getGameModes();
            gamemodes.clear();
            gamemodes.addAll(gms);
            a.setGameModes(gamemodes);
            if (a.isEnabled() && gamemodes.isEmpty()) {
                a.setEnabled(false);
                plugin.tryUpdateSignWalls();
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.ARENA_DISABLE, cs, a.getId() + "");
            }
            ArrayList<SpawnGroup> spawngroups = a.getSpawnGroups();
            spawngroups.remove(sg);
            a.setSpawnGroups(spawngroups);
            a.save("spawngroups");
        }
        this.spawnGroups.remove(sg.getID());
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SPAWNGROUP_REMOVED, cs, sg.getID() + "");
    }

    /**
     * Drops spawn groups whose arena id is no longer in the arena map. It loops over a copy
     * because removing from the map while iterating its values would throw
     * ConcurrentModificationException.
     */
    public void checkSpawnGroups() {
        for (SpawnGroup sg : new ArrayList<>(spawnGroups.values())) {
            if (!arenas.containsKey(sg.getArena())) {
                spawnGroups.remove(sg.getID());
            }
        }
    }

    /**
     * With an arena argument, lists only groups whose arena resolves to that same object, and an
     * unknown arena gets the command's usage text; without one, lists every group. Output is in
     * ascending id order.
     */
    public void listSpawnGroups(CommandSender cs, String arena) {
        if (arena != null) {
            Arena a = getArenaByNameOrID(arena);
            if (a == null) {
                plugin.getMessageHandler().sendErrorMsg(CoreMessage.CORRECT_USAGE, cs, BCBowCommand.LISTSPAWNGROUPS.getCommandHelp());
                return;
            }
            for (SpawnGroup sg : spawnGroups.values()) {
                if (getArena(sg.getArena()) == a) {
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO, cs,
                            sg.getID() + "", sg.getArena() + "", sg.getSpawns().size() + "");
                }
            }
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO_FINISHED, cs);
        } else {
            for (SpawnGroup sg : spawnGroups.values()) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO, cs,
                        sg.getID() + "", sg.getArena() + "", sg.getSpawns().size() + "");
            }
            plugin.getMessageHandler().sendInfoMsg(BCBowMessage.SPAWNGROUP_INFO_FINISHED, cs);
        }
    }

    public void showFlagHelp(CommandSender cs) {
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.AVAILABLE_FLAGS, cs);
        cs.sendMessage(ChatColor.GOLD + "MINPLAYERS - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_MINPLAYERS));
        cs.sendMessage(ChatColor.GOLD + "MAXPLAYERS - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_MAXPLAYERS));
        cs.sendMessage(ChatColor.GOLD + "MAXTIME - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_MAXTIME));
        cs.sendMessage(ChatColor.GOLD + "AUTOSTART - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_AUTOSTART));
        cs.sendMessage(ChatColor.GOLD + "KILLSTOWINFFA - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_KILLSTOWINFFA));
        cs.sendMessage(ChatColor.GOLD + "KILLSTOWINTDM - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_KILLSTOWINTDM));
        cs.sendMessage(ChatColor.GOLD + "FLAGCAPTURES - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_FLAGCAPTURES));
        cs.sendMessage(ChatColor.GOLD + "CTFFLAG_BLUE - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_CTFFLAG_BLUE));
        cs.sendMessage(ChatColor.GOLD + "CTFFLAG_RED - " + ChatColor.AQUA
                + plugin.getMessageHandler().getTextValue(BCBowMessage.DESC_FLAG_CTFFLAG_RED));
    }

    /**
     * Returns a new list, so adding to or removing from it leaves the map unchanged.
     */
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return new ArrayList<>(spawnGroups.values());
    }

    /**
     * Returns the live map, so changes made by callers affect this manager directly.
     */
    public TreeMap<Integer, Arena> getArenas() {
        return arenas;
    }

    public ArrayList<Arena> getArenasAsList() {
        return new ArrayList<>(arenas.values());
    }

    /**
     * Replaces all arenas; a null list leaves the map empty, and when two arenas share an id the
     * later one wins.
     */
    public void setArenas(List<Arena> arenas) {
        this.arenas.clear();
        if(arenas == null) {
            return;
        }
        for (Arena a : arenas) {
            this.arenas.put(a.getId(), a);
        }
    }

    /**
     * Replaces all spawn groups; when two share an id the later one wins.
     */
    public void setSpawnGroups(List<SpawnGroup> spawngroups) {
        spawnGroups.clear();
        for (SpawnGroup sg : spawngroups) {
            spawnGroups.put(sg.getID(), sg);
        }
    }

    /**
     * Adds without clearing, overwriting any group with the same id.
     */
    public void addSpawnGroups(SpawnGroup... sg) {
        for (SpawnGroup spawngroup : sg) {
            spawnGroups.put(spawngroup.getID(), spawngroup);
        }
    }

    /**
     * Reports the problem to the sender, "invalid id" for non-numeric text and "does not exist"
     * for an unknown id, and returns null in both cases, so callers only need a null check.
     */
    public SpawnGroup getSpawnGroup(String sid, CommandSender cs) {
        try {
            int id = Integer.parseInt(sid);
            if (spawnGroups.get(id) == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPAWNGROUP_NOT_EXISTS, cs, sid);
            }
            return spawnGroups.get(id);
        } catch (NumberFormatException e) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, sid);
            return null;
        }
    }

    /**
     *
     * @param sid ID of the spawngroup
     * @return the spawngroup with the given ID. If no spawngroup matches the ID
     * or the given ID argument is not a valid ID, null is returned
     */
    public SpawnGroup getSpawnGroup(String sid) {
        // Unlike the overload taking a sender, this sends nothing, which lets addGameMode send its
        // own message naming the bad group.
        int id;
        try {
            id = Integer.parseInt(sid);
        } catch (NumberFormatException e) {
            return null;
        }
        return spawnGroups.get(id);
    }

    /**
     * Returns the global fallback location, which is null until setLobbySpawn is called without an
     * arena.
     */
    public Location getLobbySpawn() {
        return fallBackWinnerLoc;
    }

}
