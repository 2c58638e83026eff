/*
 * Stand-in for the bcSignWalls plug-in, which is not to be had here.
 * SKELETON: to be written.
 */
package de.bellarel.bcsignwalls;

import de.bellarel.bcsignwalls.api.SignWallController;

import java.util.HashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BCSignWallsPlugin extends JavaPlugin {

    private final HashMap<String, SignWallController> controllers = new HashMap<>();

    public void registerPluginController(String name, SignWallController controller) {
        controllers.put(name, controller);
    }
}
