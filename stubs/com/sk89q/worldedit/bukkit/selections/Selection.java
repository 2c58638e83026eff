/*
 * Stand-in for WorldEdit's region selection, which is not to be had here.
 */
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public interface Selection {

    World getWorld();

    Location getMinimumPoint();

    Location getMaximumPoint();
}
