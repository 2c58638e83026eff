/*
 * Represents one playing field stored under "arenas" in the "data" YAML file. It holds a name, a
 * WorldEdit cuboid region, spawn groups, a winner location, an enabled switch, the game modes
 * bound to it and per-flag settings. Setters write only their changed field back through
 * save(String), while save() and save(CommandSender) rewrite the whole object. After the YAML
 * layer loads an instance, onLoad registers it with the plugin's arena manager, binds each stored
 * game mode to it and applies the enabled state. A live Game is attached through setArenaGame and
 * cleared again by Game.stopGame.
 */
package de.bellarel.bcbow.arena;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bcbow.gamemode.GameMode.FLAG;
import de.bellarel.bccore.io.BCPluginReference;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClass;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bellarel.bccore.io.yaml.clazz.BCYamlIOException;
import de.bellarel.bccore.io.yaml.clazz.BCYamlKey;
import de.bellarel.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bellarel.bccore.io.yaml.clazz.event.BCYamlLoadEvent;
import de.bellarel.bccore.io.yaml.clazz.event.BCYamlUpgradeEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

@BCYamlClass(filename = "data", version = 2, root = "arenas")
public class Arena {

    /**
     * Marked as a generated key for the YAML layer, whereas SpawnGroup supplies its own key.
     */
    @BCYamlKey(generated = true)
    private int id;
    private String name;
    /**
     * Numeric flag values such as player limits, time and kill targets; every flag except the two
     * CTF flag positions lands here.
     */
    private Map<GameMode.FLAG, Integer> flags_int;
    /**
     * String values of the two CTF flag positions, CTFFLAG_RED and CTFFLAG_BLUE.
     */
    private Map<GameMode.FLAG, String> flags_loc;
    private List<SpawnGroup> spawngroups;
    private transient Game currentGame;
    private CuboidSelection arenaSelection;
    private Location winnerLoc;
    private boolean enabled;
    /**
     * Game modes bound to this arena; may be null after loading, and both addGameMode and onLoad
     * replace null with an empty list.
     */
    private List<GameMode> gamemodes;
    @BCPluginReference
    private BCBow plugin;

    public Arena() {
        this.currentGame = null;
    }

    /**
     * Values of the CTF flags must be Strings and all others Integers, or the casts below throw
     * ClassCastException; game modes start empty.
     */
    public Arena(int id, String name, HashMap<FLAG, Object> flags, CuboidSelection arenaSelection, ArrayList<SpawnGroup> spawngroups, boolean enabled, BCBow plugin) {
        this.id = id;
        this.name = name;
        this.flags_loc = new HashMap<>();
        this.flags_int = new HashMap<>();
        for (FLAG f : flags.keySet()) {
            // CTF flag positions are stored as strings, all other flags are numbers
            if (f == FLAG.CTFFLAG_RED || f == FLAG.CTFFLAG_BLUE) {
                flags_loc.put(f, (String) flags.get(f));
            } else {
                flags_int.put(f, (Integer) flags.get(f));
            }
        }
        this.gamemodes = new ArrayList<>();
        this.currentGame = null;
        this.arenaSelection = arenaSelection;
        this.spawngroups = spawngroups;
        this.enabled = enabled;
        this.plugin = plugin;
    }

    public Arena(int id, String name, CuboidSelection arenaSelection, ArrayList<SpawnGroup> spawngroups, boolean enabled, BCBow plugin) {
        // Assigned first because getDefaultIntFlags reads the config through plugin, so it would
        // throw NullPointerException if plugin were still unset.
        this.plugin = plugin;
        this.id = id;
        this.name = name;
        // Numeric flags start from the plugin config, and no CTF positions are set.
        this.flags_int = getDefaultIntFlags();
        this.flags_loc = new HashMap<>();
        this.gamemodes = new ArrayList<>();
        this.currentGame = null;
        this.arenaSelection = arenaSelection;
        this.enabled = enabled;
        this.spawngroups = spawngroups;
    }

    public Location getWinnerLocation() {
        return this.winnerLoc;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Merges both flag maps into a fresh map, so callers can change it without touching the arena;
     * callers cast the values, for example Game casts MINPLAYERS and AUTOSTART to Integer.
     */
    public HashMap<FLAG, Object> getFlags() {
        HashMap<FLAG, Object> flags = new HashMap<>();
        flags.putAll(this.flags_int);
        flags.putAll(this.flags_loc);
        return flags;
    }

    public CuboidSelection getArenaSelection() {
        return this.arenaSelection;
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
        save("enabled");
    }

    public void setWinnerLocation(Location l) {
        this.winnerLoc = l;
        save("winnerLoc");
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Game getArenaGame() {
        return this.currentGame;
    }

    public void setArenaGame(Game g) {
        this.currentGame = g;
    }

    public boolean contains(Location loc) {
        return this.arenaSelection.contains(loc);
    }

    /**
     * Keeps at most one mode per full name: adding a new mode named like an existing one removes
     * the old entry before appending the new one, then the whole list is saved.
     */
    public void addGameMode(GameMode gm) {
        GameMode override = null;
        if (this.gamemodes == null) {
            this.gamemodes = new ArrayList<>();
        }
        for (GameMode mode : this.gamemodes) {
            if (mode.getFullName().equals(gm.getFullName())) {
                override = mode;
                break;
            }
        }
        if (override != null) {
            this.gamemodes.remove(override);
        }
        this.gamemodes.add(gm);
        save("gamemodes");
    }

    /**
     * Returns a set copy, so modes equal by equals collapse into one entry and the list order is
     * lost.
     */
    public HashSet<GameMode> getGameModes() {
        return new HashSet<>(this.gamemodes);
    }

    public void setGameModes(HashSet<GameMode> gamemodes) {
        this.gamemodes = new ArrayList<>(gamemodes);
        save("gamemodes");
    }

    public void setGameModes(ArrayList<GameMode> gamemodes) {
        this.gamemodes = new ArrayList<>(gamemodes);
        save("gamemodes");
    }

    /**
     * Each value falls back to its literal default when the config key is missing, e.g. an absent
     * Max_Players gives 24.
     */
    private HashMap<FLAG, Integer> getDefaultIntFlags() {
        HashMap<FLAG, Integer> flags = new HashMap<>();
        flags.put(FLAG.MINPLAYERS, this.plugin.getConfig().getInt("Min_Players", 2));
        flags.put(FLAG.MAXPLAYERS, this.plugin.getConfig().getInt("Max_Players", 24));
        flags.put(FLAG.MAXTIME, this.plugin.getConfig().getInt("Max_Time", 600));
        flags.put(FLAG.AUTOSTART, this.plugin.getConfig().getInt("Autostart", 2));
        flags.put(FLAG.FLAGCAPTURES, this.plugin.getConfig().getInt("Captures_to_win", 1));
        flags.put(FLAG.KILLSTOWINFFA, this.plugin.getConfig().getInt("KillsToWin.FFA", 25));
        flags.put(FLAG.KILLSTOWINTDM, this.plugin.getConfig().getInt("KillsToWin.TDM", 50));
        return flags;
    }

    /**
     * Returns a copy, so a changed list only takes effect and is persisted through setSpawnGroups.
     */
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return new ArrayList<>(this.spawngroups);
    }

    public void setSpawnGroups(ArrayList<SpawnGroup> sg) {
        this.spawngroups = sg;
        save("spawngroups");
    }

    public void setName(String name) {
        this.name = name;
        save("name");
    }

    /**
     * Empties both maps before splitting, so any flag absent from the argument is dropped rather
     * than kept; each map is then saved as its own field.
     */
    public void setFlags(HashMap<FLAG, Object> flags) {
        this.flags_int.clear();
        this.flags_loc.clear();
        for (FLAG f : flags.keySet()) {
            if (f == FLAG.CTFFLAG_RED || f == FLAG.CTFFLAG_BLUE) {
                flags_loc.put(f, (String) flags.get(f));
            } else {
                flags_int.put(f, (Integer) flags.get(f));
            }
        }
        save("flags_int");
        save("flags_loc");
    }

    /**
     * Run by the YAML layer after loading. The arena is registered first, then each mode is bound
     * to it; a mode refusing the binding is only logged and stays in the list. The enabled state
     * is applied last, once all modes are bound.
     */
    @BCEventHandler
    public void onLoad(BCYamlLoadEvent e) {
        this.plugin.getArenaManager().addArena(this);
        if (this.gamemodes == null) {
            this.gamemodes = new ArrayList<>();
        } else {
            for (GameMode gm : this.gamemodes) {
                if (!gm.setArena(this)) {
                    this.plugin.getLogger().severe("Something went totally wrong during loading this arena...");
                }
            }
        }

        this.plugin.getArenaManager().enableArena(this, this.enabled);


    }

    @BCEventHandler
    public void onUpgrade(BCYamlUpgradeEvent e) {
        if (e.getFrom() == 1) {
        }
    }

    /**
     * Writes the whole arena; on failure it logs the id and message and prints the trace, and
     * nothing is rethrown.
     */
    public void save() {
        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this);
        } catch (BCYamlIOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save arena " + this.id + "! Error was: {0}", ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Same as save(), but also reports success with the arena id, or failure, to the sender.
     */
    public void save(CommandSender cs) {
        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this);
            plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SAVED, cs, id + "");
        } catch (BCYamlIOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save arena " + this.id + "! Error was: {0}", ex.getMessage());
            ex.printStackTrace();
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SAVE_FAILED, cs);
        }
    }

    /**
     * field is a Java field name of this class, as the setters above pass it; failures are logged,
     * not rethrown.
     */
    public void save(String field) {
        try {
            BCYamlClassIO.getNewInstance(plugin, Arena.class).save(this, field);
        } catch (BCYamlIOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, "Failed to save field " + field + " of arena " + this.id + "! Error was: {0}", ex.getMessage());
            ex.printStackTrace();
        }
    }
}
