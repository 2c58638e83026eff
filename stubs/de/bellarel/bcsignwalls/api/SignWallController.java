/*
 * Stand-in for bcSignWalls' controller of a plug-in's walls (bcSignWalls is not to be had here).
 */
package de.bellarel.bcsignwalls.api;

import de.bellarel.bcsignwalls.wall.SignWall;

public interface SignWallController {

    /** @return the wall of that name, or null */
    SignWall getWall(String name, String arg);
}
