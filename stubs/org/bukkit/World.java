/*
 * Stand-in for a Minecraft world (Bukkit 1.8): flat, stone below y 64, air above;
 * blocks keep what is set on them.
 */
package org.bukkit;

import java.util.HashMap;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final HashMap<String, Block> blocks = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        Block b = blocks.get(key);
        if (b == null) {
            b = new Block(this, x, y, z, y < 64 ? Material.STONE : Material.AIR);
            blocks.put(key, b);
        }
        return b;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0.5, 64, 0.5);
    }

    public void playEffect(Location location, Effect effect, int data) {
    }
}
