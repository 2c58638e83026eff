/*
 * Creates the bow sign wall controller and registers it under "bow" with the plugin named
 * "bcsignwalls" during construction, so that plugin must already be loaded.
 */
package de.bellarel.bcbow.signwalls;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcsignwalls.BCSignWallsPlugin;

public class BCBowSignWallManager {
	private final BCBowSignWallController controller;
	
	public BCBowSignWallManager(BCBow plugin){
		controller = new BCBowSignWallController(plugin);
		BCSignWallsPlugin swp = (BCSignWallsPlugin)plugin.getServer().getPluginManager().getPlugin("bcsignwalls");
		swp.registerPluginController("bow", controller);
	}
	
	public BCBowSignWallController getSwController(){
		return controller;
	}
}
