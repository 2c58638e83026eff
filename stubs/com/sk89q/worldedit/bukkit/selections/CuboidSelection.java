/*
 * Stand-in for WorldEdit's cuboid selection, which is not to be had here: the
 * blocks between two corners, both included.
 */
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public class CuboidSelection implements Selection {

    private final World world;
    private final Location min;
    private final Location max;

    public CuboidSelection(World world, Location pt1, Location pt2) {
        this.world = world;
        this.min = new Location(world, Math.min(pt1.getBlockX(), pt2.getBlockX()), Math.min(pt1.getBlockY(), pt2.getBlockY()),
                Math.min(pt1.getBlockZ(), pt2.getBlockZ()));
        this.max = new Location(world, Math.max(pt1.getBlockX(), pt2.getBlockX()), Math.max(pt1.getBlockY(), pt2.getBlockY()),
                Math.max(pt1.getBlockZ(), pt2.getBlockZ()));
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public Location getMinimumPoint() {
        return min.clone();
    }

    @Override
    public Location getMaximumPoint() {
        return max.clone();
    }

    public boolean contains(Location l) {
        return l.getWorld() == world && l.getBlockX() >= min.getBlockX() && l.getBlockX() <= max.getBlockX()
                && l.getBlockY() >= min.getBlockY() && l.getBlockY() <= max.getBlockY()
                && l.getBlockZ() >= min.getBlockZ() && l.getBlockZ() <= max.getBlockZ();
    }
}
