package de.bellarel.bcbow.signwalls;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcsignwalls.BCSignWallsPlugin;
import de.bellarel.bcsignwalls.api.SignWallController;

public class BCBowSignWallManager {
	private final Object controller;
	
	public BCBowSignWallManager(BCBow plugin){
		controller = new BCBowSignWallController(plugin);
		BCSignWallsPlugin swp = (BCSignWallsPlugin)plugin.getServer().getPluginManager().getPlugin("bcsignwalls");
		swp.registerPluginController("bow", (SignWallController)controller);
	}
	
	public BCBowSignWallController getSwController(){
		return (BCBowSignWallController)controller;
	}
}
