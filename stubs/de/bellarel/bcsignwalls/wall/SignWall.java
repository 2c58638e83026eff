/*
 * Stand-in for bcSignWalls' wall (bcSignWalls is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bcsignwalls.wall;

public abstract class SignWall {

    /** @return the signs of a wall of that size, by row and column */
    public abstract BcWallSign[][] getContent(int width, int height);

    public void updateAllDisplayWalls() {
    }
}
