/*
 * Stand-in for bcSignWalls' wall (bcSignWalls is not to be had here): content that a
 * plug-in gives by getContent, shown on one or more walls of signs in the world. Each
 * update prints the signs whose lines changed as "[sign X Y Z] l1 | l2 | l3 | l4".
 */
package de.bellarel.bcsignwalls.wall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;

public abstract class SignWall {

    /** A wall of signs where this wall is shown: top left block, columns along +x, rows downwards. */
    private static final class Display {

        final Server server;
        final World world;
        final int x, y, z, width, height;
        final BcWallSign[][] signs;
        final String[][][] shown;

        Display(Server server, Block topLeft, int width, int height) {
            this.server = server;
            this.world = topLeft.getWorld();
            this.x = topLeft.getX();
            this.y = topLeft.getY();
            this.z = topLeft.getZ();
            this.width = width;
            this.height = height;
            this.signs = new BcWallSign[height][width];
            this.shown = new String[height][width][];
        }

        /** @return the column and row of the block on this wall, or null */
        int[] find(Block b) {
            int col = b.getX() - x;
            int row = y - b.getY();
            if (b.getWorld() != world || b.getZ() != z || col < 0 || col >= width || row < 0 || row >= height) {
                return null;
            }
            return new int[]{col, row};
        }
    }

    private final List<Display> displays = new ArrayList<>();

    /** @return the signs of a wall of that size, by row and column */
    public abstract BcWallSign[][] getContent(int width, int height);

    /** Gives every wall where this one is shown its current content; prints the signs that changed. */
    public synchronized void updateAllDisplayWalls() {
        for (Display d : displays) {
            update(d);
        }
    }

    /** Shows this wall on signs from the top left block on (they become wall signs) and prints them. */
    public synchronized void show(Server server, Block topLeft, int width, int height) {
        Display d = new Display(server, topLeft, width, height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                d.world.getBlockAt(d.x + col, d.y - row, d.z).setType(Material.WALL_SIGN);
            }
        }
        displays.add(d);
        update(d);
    }

    /** @return the sign of this wall shown on the block, or null */
    public synchronized BcWallSign getSign(Block b) {
        for (Display d : displays) {
            int[] at = d.find(b);
            if (at != null) {
                return d.signs[at[1]][at[0]];
            }
        }
        return null;
    }

    private void update(Display d) {
        BcWallSign[][] content = getContent(d.width, d.height);
        for (int row = 0; row < d.height; row++) {
            for (int col = 0; col < d.width; col++) {
                BcWallSign sign = null;
                if (content != null && row < content.length && content[row] != null && col < content[row].length) {
                    sign = content[row][col];
                }
                d.signs[row][col] = sign == null ? new BcWallSign() : sign;
                String[] lines = new String[4];
                for (int i = 0; i < 4; i++) {
                    String[] l = d.signs[row][col].getLines();
                    lines[i] = l != null && i < l.length && l[i] != null ? l[i] : "";
                }
                if (!Arrays.equals(lines, d.shown[row][col])) {
                    d.shown[row][col] = lines;
                    d.server.print("[sign " + (d.x + col) + " " + (d.y - row) + " " + d.z + "] " + String.join(" | ", lines));
                }
            }
        }
    }
}
