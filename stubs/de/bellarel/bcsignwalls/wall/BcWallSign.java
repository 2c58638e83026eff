/*
 * Stand-in for bcSignWalls' sign of a wall (bcSignWalls is not to be had here): up to
 * four lines, and the commands a click on it runs as the player.
 */
package de.bellarel.bcsignwalls.wall;

import java.util.ArrayList;
import java.util.List;

public class BcWallSign {

    private final String[] lines;
    private final List<String> commands;

    public BcWallSign() {
        this(new String[4]);
    }

    public BcWallSign(String[] lines) {
        this(lines, new ArrayList<String>());
    }

    public BcWallSign(String[] lines, List<String> commands) {
        this.lines = lines;
        this.commands = commands;
    }

    public String[] getLines() {
        return lines;
    }

    public List<String> getCommands() {
        return commands;
    }
}
