/*
 * Builds the sign content for a lobby wall listing arenas, one arena per row, starting from a
 * given arena ID. The sign wall framework asks getContent for a grid of width by height signs.
 * With width 1 each row is one sign showing name, join button, player count and status. Wider
 * walls put name and status on the first sign, mode, join, players and countdown on the second,
 * and list players four per sign on the rest. Only join signs carry the command "bow join <id>",
 * and only while the arena can take players.
 */
package de.bellarel.bcbow.signwalls;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.gamemode.CountDownTask;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bccore.utils.StringUtils;
import de.bellarel.bcsignwalls.wall.BcWallSign;
import de.bellarel.bcsignwalls.wall.SignWall;

import java.util.ArrayList;

import org.bukkit.ChatColor;

public class ArenaWall extends SignWall{
	private final BCBow plugin;
	/**
	 * Smallest arena ID this wall shows.
	 */
	private final int startId;
	
	public ArenaWall(BCBow plugin, int startId){
		this.plugin = plugin;
		this.startId = startId;
	}
	
    /**
     * Content is indexed [row][column], so each row is one arena and columns run across the wall.
     */
    @Override
    public BcWallSign[][] getContent(int width, int height) {
        BcWallSign[][] content = new BcWallSign[height][width];
        Arena[] arenas = new Arena[height];
        int curIdx = 0;
        // Takes the first height arenas with ID at or above startId, in the key set's iteration
        // order; with keys 1, 2, 5 and 7, startId 2 and height 2, rows get arenas 2 and 5.
        for(int key : plugin.getArenaManager().getArenas().keySet()){
        	if(key>=startId){
        		arenas[curIdx] = plugin.getArenaManager().getArena(key);
                curIdx++;
            }
            // Stops once every row has an arena; rows left null become blank signs below.
            if(curIdx >= arenas.length){
            	break;
            }
        }
        for(int row = 0; row < height; row++){
        	if(arenas[row] == null){
        		for(int col = 0; col < width; col++){
                    content[row][col] = new BcWallSign();
                }
        	}
        	else{
        		// In this narrow layout, starting is checked before running for the status line,
        		// while the wide layout checks running first.
        		if(width == 1){
        			String[] signContent = new String[4];
        			ArrayList<String> signCommands = new ArrayList<String>();

        			//Name
                    signContent[0] = (arenas[row].getName() != null && !arenas[row].getName().equals("") ? 
                    		ChatColor.BOLD+arenas[row].getName() : 
                    		ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA)+" "+
                            arenas[row].getId(), 0, 14));
                    //Join
                    if(arenas[row].isEnabled() && 
                    		(arenas[row].getArenaGame()==null || 
                    		arenas[row].getArenaGame().getPlayers().size() < (Integer)arenas[row].getFlags().get(GameMode.FLAG.MAXPLAYERS))){
                    	// Joinable means enabled and either no game yet or fewer players than the
                    	// MAXPLAYERS flag; a full or disabled arena shows a gray label and gets no
                    	// command.
                    	signContent[1] = ChatColor.GREEN+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14)+"]";
                    	signCommands.add("bow join "+arenas[row].getId());
                    }
                    else{
                    	signContent[1] = ChatColor.DARK_GRAY+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14)+"]";
                    }

                    //Players
                    signContent[2] = (arenas[row].getArenaGame()==null ? 0 : arenas[row].getArenaGame().getPlayers().size())+"/"+arenas[row].getFlags().get(GameMode.FLAG.MAXPLAYERS);

                    //Status
                    if(!arenas[row].isEnabled()){
                    	signContent[3] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.DISABLED), 0, 16);
                    }
                    else if(arenas[row].getArenaGame()==null){
                        signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY), 0, 16);
                    }
                    else if(arenas[row].getArenaGame().isStarting()){
                        signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING), 0, 16);
                    }
                    else if(arenas[row].getArenaGame().isRunning()){
                        signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING), 0, 16);
                    }
                    else{
                    	 signContent[3] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING), 0, 16);
                    }
                    
                    content[row][0] = new BcWallSign(signContent, signCommands);
        		}else{
        			//Name
        			String[] signContent = new String[4];
        			ArrayList<String> signCommands = new ArrayList<String>();
                    // Here only the ARENA label is shortened and the ID appended after it; the
                    // narrow layout shortens label and ID together, and a custom name is shortened
                    // in neither.
                    signContent[1] = (arenas[row].getName() != null && !arenas[row].getName().equals("") ? 
                    		ChatColor.BOLD+arenas[row].getName() :
                    		ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA), 0, 14)+" "+
                    		arenas[row].getId());
                    //Status
                    if(!arenas[row].isEnabled()){
                    	signContent[2] = ChatColor.DARK_RED+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.DISABLED), 0, 16);
                    }
                    else if(arenas[row].getArenaGame()==null){
                        signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.EMPTY), 0, 16);
                    }
                    else if(arenas[row].getArenaGame().isRunning()){
                        signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.RUNNING), 0, 16);
                    }
                    else if(arenas[row].getArenaGame().isStarting()){
                        signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.STARTING), 0, 16);
                    }
                    else{
                    	 signContent[2] = ChatColor.GREEN+""+ChatColor.BOLD+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.WAITING), 0, 16);
                    }
                    content[row][0] = new BcWallSign(signContent, signCommands);
                    
                    //gamemode
                    signContent = new String[4];
        			signCommands = new ArrayList<String>();
        			if(arenas[row].getArenaGame()!=null && arenas[row].getArenaGame().getMode() != null){
        				signContent[0] = StringUtils.secSubString(arenas[row].getArenaGame().getMode().getFullName(), 0, 14);
        			}
        			//Join
                    if(arenas[row].isEnabled() && 
                    		(arenas[row].getArenaGame()==null || 
                    		arenas[row].getArenaGame().getPlayers().size() < (Integer)arenas[row].getFlags().get(GameMode.FLAG.MAXPLAYERS))){
                    	signContent[1] = ChatColor.GREEN+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14)+"]";
                    	signCommands.add("bow join "+arenas[row].getId());
                    }
                    else{
                    	signContent[1] = ChatColor.DARK_GRAY+"["+StringUtils.secSubString(plugin.getMessageHandler().getTextValue(BCBowMessage.JOIN), 0, 14)+"]";
                    }
                    //Time until start
                    if(arenas[row].getArenaGame()!=null){
                    	// Shows the mode's countdown duration as formatted by
                    	// CountDownTask.convertToString; the line stays null when there is no
                    	// game.
                    	signContent[3] = StringUtils.secSubString(CountDownTask.convertToString(arenas[row].getArenaGame().getMode().getCountDownTask().getDuration()), 0, 14);
                    }
                    //Players
                    signContent[2] = (arenas[row].getArenaGame()==null ? 0 : arenas[row].getArenaGame().getPlayers().size())+"/"+arenas[row].getFlags().get(GameMode.FLAG.MAXPLAYERS);
                    content[row][1] = new BcWallSign(signContent, signCommands);
                    
                    //players
        			if(arenas[row].getArenaGame() != null){
        				boolean fillUpOnly = false;
        				// Sign at column col covers list slots (col-2)*4 to (col-2)*4+3, active
        				// players first, then players who left, offset by the active count.
        				for(int col = 2; col < width; col++){
        					if(!fillUpOnly){
                                signContent = new String[4];
                                final ArrayList<String> leftPlayers = arenas[row].getArenaGame().getLeftPlayers();
                                for(int i = 0; i < 4; i++){
                                    if((col-2)*4+i < arenas[row].getArenaGame().getPlayers().size()){
                                        final String player = arenas[row].getArenaGame().getPlayers().get((col-2)*4+i);
                                        // Active players get the colour the mode picks for them;
                                        // players who left are shown in dark gray.
                                        signContent[i] = arenas[row].getArenaGame().getMode().getSignNameColor(player)+player;
                                    }
                                    else if((col-2)*4+i-arenas[row].getArenaGame().getPlayers().size()<leftPlayers.size()){
                                        signContent[i] = ChatColor.DARK_GRAY+leftPlayers.get((col-2)*4+i-arenas[row].getArenaGame().getPlayers().size());
                                    }
                                    else{
                                    	// The slot list has run out, so the sign's remaining lines
                                    	// stay null.
                                    	break;
                                    }
                                }
                                // With 5 active and 3 left, column 3 reaches slot (3-1)*4 = 8, and
                                // 8-5 >= 3, so every later column gets an empty sign.
                                if((col-1)*4 - arenas[row].getArenaGame().getPlayers().size() >= leftPlayers.size()){
                                	fillUpOnly = true;
                                }

                                content[row][col] = new BcWallSign(signContent);
        					}
        					else{
        						content[row][col] = new BcWallSign();
        					}
                        }
                    }
        			else{
        				for(int col = 2; col < width; col++){
        					content[row][col] = new BcWallSign();
                        }
        			}
        		}
        	}
        }
        return content;
    }
}
