/*
 * Static command handlers for arena games: voting, joining, leaving, starting, stopping and
 * showing game info. A player's game is found by scanning the plugin's game list for the player's
 * name, so a new Game must be put into that list before players are added. Each operation checks
 * its preconditions in order and sends the first matching error message, then acts on the Game.
 */
package de.bellarel.bcbow.game;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bccore.message.CoreMessage;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GameManager {

    public static void addVote(BCBow plugin, Player p) {
        Game g = getPlayerGame(plugin, p);
        if (g == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
            return;
        }

        // Checked before the running state, so a repeated vote gets ALREADY_VOTED even while the
        // game is running.
        if (g.getVotes().contains(p.getName())) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_VOTED, p);
            return;
        }

        // Votes are only accepted while the game is waiting.
        if (g.isRunning() || g.isStarting()) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
            return;
        }
        g.addVote(p);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SUCCESS_VOTED, p);
    }

    public static void zombieVote(BCBow plugin, Player p) {
        Game g = getPlayerGame(plugin, p);
        if (g == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
            return;
        }
        // Exact, case-sensitive comparison against the mode's full name.
        if (!g.getMode().getFullName().equals("Infection")) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SPECIFIC_GAMEMODE_REQUIERED, p);
            return;
        }
        if (g.getZombieVotes().contains(p.getName())) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_ZOMBIE_VOTED, p);
            return;
        }
        // Unlike addVote, only a running game blocks the vote, so it is still accepted while
        // starting.
        if (g.isRunning()) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
            return;
        }
        g.addZombieVote(p);
        plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SUCCESS_ZOMBIE_VOTED, p);
    }

    public static void joinGame(BCBow plugin, Player p, Arena a, String mode) {
        if (getPlayerGame(plugin, p) != null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ALREADY_INGAME, p);
            return;
        }
        if (!a.isEnabled()) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_DISABLED, p);
            return;
        }
        // With no game in the arena the first joiner creates one, and the mode is chosen here.
        if (a.getArenaGame() == null) {
            GameMode gm;
            if (mode != null) {
                gm = null;
                for (GameMode gamemode : a.getGameModes()) {
                    // The first mode whose short or full name matches, ignoring case, is taken.
                    if ((gamemode.getShortName().equalsIgnoreCase(mode)) || (gamemode.getFullName().equalsIgnoreCase(mode))) {
                        gm = gamemode;
                        break;
                    }
                }

                if (gm == null) {
                    plugin.getMessageHandler().sendErrorMsg(BCBowMessage.UNKNOWN_MODE, p, new String[]{mode});
                    return;

                }
            } else {
                ArrayList<GameMode> gms = new ArrayList(a.getGameModes());
                // nextInt throws IllegalArgumentException if the arena has no game modes.
                gm = gms.get(new Random().nextInt(gms.size()));
            }
            Game g = new Game(a, gm, plugin);
            // Registered on the arena and in the plugin's list before addPlayer, so getPlayerGame
            // can find the joiner.
            a.setArenaGame(g);
            plugin.getGames().add(g);
            g.addPlayer(p);
        } else if (mode != null) {
            // A mode can only be chosen by the player who creates the game.
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
        } else if (a.getArenaGame().getPlayers().size() >= (Integer) a.getFlags().get(GameMode.FLAG.MAXPLAYERS)) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_LIMIT_REACHED, p);
        } else {
            a.getArenaGame().addPlayer(p);
        }
    }

    public static void leaveGame(BCBow plugin, Player p) {
        Game g = getPlayerGame(plugin, p);
        if (g == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
            return;
        }
        g.removePlayer(p, "Left Game");
    }

    public static void startGame(BCBow plugin, Player p, String args, String arena) {
        int time;
        Game g = getPlayerGame(plugin, p);

        // A named arena overrides the caller's own game, so the caller can start a game they have
        // not joined.
        if (arena != null) {
            Arena a = plugin.getArenaManager().getArenaByNameOrID(arena);
            if (a == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, p);
                return;
            }
            g = a.getArenaGame();
            if (g == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, p);
                return;
            }
        }

        if (g == null) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
            return;
        }
        if ((g.isStarting()) || (g.isRunning())) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, p);
            return;
        }
        if (g.getPlayers().size() < (Integer) g.getArena().getFlags().get(GameMode.FLAG.MINPLAYERS)) {
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_ENOUGH_PLAYERS, p);
            return;
        }
        // Without an argument the start goes through setStatus; with one, the countdown is at
        // least 5, so "3" gives 5 and "30" gives 30.
        if (args == null) {
            g.setStatus("starting", p);
        } else {
            try {
                time = Integer.parseInt(args);
                if (time >= 5) {
                    g.setStarting(time, p);
                } else {
                    g.setStarting(5, p);
                }
            } catch (NumberFormatException e) {
                // A non-numeric countdown only sends an error; the game stays waiting.
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, p, new String[]{args});
            }
        }
    }

    public static Game getPlayerGame(BCBow plugin, Player target) {
        // Linear scan by player name that returns the first game listing the player, or null if
        // none does.
        for (Game g : plugin.getGames()) {
            if (g.getPlayers().contains(target.getName())) {
                return g;
            }
        }
        return null;
    }

    /**
     * Stops the named arena's game if one is given, otherwise the sender's own game; a console
     * sender without an arena gets an error.
     */
    public static void stopGame(BCBow plugin, CommandSender cs, Arena a) {
        if (a != null) {
            if (a.getArenaGame() != null) {
                a.getArenaGame().stopGame(cs.getName() + " forced stop", false);
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, cs);
            }
        } else if ((cs instanceof Player)) {
            Player p = (Player) cs;
            Game g = getPlayerGame(plugin, p);
            if (g != null) {
                g.stopGame(p.getName() + " forced stop", false);
            } else {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, p);
            }
        } else {
            plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
        }
    }

    public static void sendGameInfo(CommandSender cs, BCBow plugin, Arena a) {
        // Without an arena the sender's own game is used, which needs a player.
        if ((a == null) && (!(cs instanceof Player))) {
            plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
            return;
        }

        Game g;
        if (a == null) {
            g = getPlayerGame(plugin, (Player) cs);
            if (g == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, cs);
                return;
            }
        } else {
            g = a.getArenaGame();
            if (g == null) {
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_GAME_FOUND, cs);
                return;
            }
        }
        cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + "--- " + plugin.getMessageHandler().getTextValue(BCBowMessage.GAMEINFO) + " --- ");
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAME_STATE, cs,
                plugin.getMessageHandler().getTextValue(g.isWaiting() ? BCBowMessage.WAITING : g.isStarting() ? BCBowMessage.STARTING : BCBowMessage.RUNNING));

        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.GAMEMODE, cs, g.getMode().getFullName());
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYERS, cs, g.getPlayers().size() + "");
        // The game mode adds its own extra lines after the common ones.
        for (String s : g.getMode().getGameInfo()) {
            cs.sendMessage(ChatColor.GOLD + "[Bow] " + ChatColor.AQUA + s);
        }
    }
}
