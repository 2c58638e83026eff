/*
 * Hands the sign walls plugin an ArenaWall for the wall name "lobbywall" and keeps every wall it
 * creates. updateArenaWalls asks each kept wall to refresh its displays. Each getWall call creates
 * and stores a new wall, even for a repeated argument.
 */
package de.bellarel.bcbow.signwalls;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcsignwalls.api.SignWallController;
import de.bellarel.bcsignwalls.wall.SignWall;

import java.util.ArrayList;

public class BCBowSignWallController implements SignWallController{
	private final BCBow plugin;
	private final ArrayList<ArenaWall> walls;
	
	public BCBowSignWallController(BCBow plugin){
		this.plugin = plugin;
		walls = new ArrayList<ArenaWall>();
	}
	
	public void updateArenaWalls(){
		for(ArenaWall w : walls){
			w.updateAllDisplayWalls();
		}
	}

	@Override
	public SignWall getWall(String name, String arg){
		ArenaWall w;
		switch(name){
			case "lobbywall":
			    // A null or empty argument starts the wall at arena ID 1.
			    if(arg==null || arg.equals("")){
			        w = new ArenaWall(plugin, 1);
                    walls.add(w);
                    return w;
                }
                try{
                    // A numeric argument becomes the start ID; a non-numeric one is ignored and
                    // falls through to return null, as does any other wall name.
                    w = new ArenaWall(plugin, Integer.parseInt(arg));
                    walls.add(w);
                    return w;
                }catch(NumberFormatException e){
                    //ignore
                }
		}
		return null;
	}
}
