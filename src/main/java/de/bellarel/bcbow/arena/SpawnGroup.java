/*
 * Holds the spawn locations of one spawn group, tied to an arena by its numeric id and stored
 * under "spawngroups" in the "data" YAML file. Spawns are added, removed by index or by location,
 * and handed out at random while the last pick is remembered. On load each group registers itself
 * with the arena manager.
 */
package de.bellarel.bcbow.arena;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bccore.io.BCPluginReference;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClass;
import de.bellarel.bccore.io.yaml.clazz.BCYamlKey;
import de.bellarel.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bellarel.bccore.io.yaml.clazz.event.BCYamlLoadEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Location;

@BCYamlClass(filename = "data", version = 2, root = "spawngroups")
public class SpawnGroup {

    /**
     * Not generated: the id comes from a constructor or setID.
     */
    @BCYamlKey(generated = false)
    private int id;
    public List<Location> spawns;
    private int arena;
    @BCPluginReference
    private BCBow plugin;
    /**
     * Last location returned by getRandomSpawnPoint, compared by reference.
     */
    private transient Location lastSpawn;

    public SpawnGroup() {
    }

    public SpawnGroup(int id, int arena) {
        this.id = id;
        this.spawns = new ArrayList<>();
        this.arena = arena;
    }

    public SpawnGroup(int id, ArrayList<Location> spawns, int arena) {
        this.id = id;
        this.spawns = spawns;
        this.arena = arena;
    }

    /**
     * Returns the new spawn's index, e.g. 2 when two spawns already exist.
     */
    public int addSpawnPoint(Location sp) {
        this.spawns.add(sp);
        return this.spawns.size() - 1;
    }

    /**
     * Returns false instead of throwing for an index outside 0 to size minus 1.
     */
    public boolean removeSpawnPoint(int index) {
        try {
            this.spawns.remove(index);
            return true;
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    public boolean removeSpawnPoint(Location sp) {
        if (this.spawns.contains(sp)) {
            this.spawns.remove(sp);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs at least one spawn, since nextInt(0) throws. With one spawn it is returned every time;
     * with two or more it redraws until the pick differs by reference from the previous one.
     */
    public Location getRandomSpawnPoint() {
        Location sp = null;
        // avoid handing out the same spawn twice in a row when there is a choice
        do {
            Random generator = new Random();
            sp = this.spawns.get(generator.nextInt(this.spawns.size()));
        } while (this.spawns.size() >= 2 && sp == this.lastSpawn);
        this.lastSpawn = sp;
        return sp;
    }

    public ArrayList<Location> getSpawns() {
        return new ArrayList<>(this.spawns);
    }

    public int getArena() {
        return this.arena;
    }

    public int getID() {
        return this.id;
    }

    public void setID(int id) {
        this.id = id;
    }

    @BCEventHandler
    public void onLoad(BCYamlLoadEvent e) {
        this.plugin.getArenaManager().addSpawnGroups(this);
    }
}
