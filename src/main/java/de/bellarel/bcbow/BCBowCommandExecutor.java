/*
 * Routes each bow-plugin command to game, arena, statistics or WorldEdit handling after some
 * shared checks. onBCCommand casts the plugin and command to the bow types and takes the sender as
 * a player when the command requires one. For commands that declare an arena argument, it looks up
 * args[0] and rejects unknown arenas, or arenas with a running game, before the switch runs. Each
 * case then hands off to GameManager, StatsManager, the arena manager or the YAML class loader.
 * The method returns true in every case except HELP_FLAGS with an argument other than "flags".
 */
package de.bellarel.bcbow;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.game.GameManager;
import de.bellarel.bcbow.stats.StatsManager;
import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.command.BCCommand;
import de.bellarel.bccore.command.BCCommandExecutor;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bellarel.bccore.io.yaml.clazz.BCYamlIOException;
import de.bellarel.bccore.message.CoreMessage;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BCBowCommandExecutor extends BCCommandExecutor {

	public BCBowCommandExecutor(BCCorePlugin plugin, @SuppressWarnings("rawtypes") BCCommand[]... commands) {
		super(plugin, commands);
	}

	@Override
	public boolean onBCCommand(CommandSender cs, BCCommand cmd, String[] args) {
		BCBow plugin = (BCBow) this.plugin;
		BCBowCommand c = (BCBowCommand) cmd;

		// p stays null unless the command is flagged must-be-player, and the cast then assumes the
		// sender is a Player.
		Player p = null;
		if (cmd.isMustBePlayer())
			p = (Player) cs;

		Arena a = null;
		// The lookup runs only when an argument exists and the command declares an arena argument,
		// so otherwise a stays null for the cases below that use it.
		if (args.length > 0 && c.hasArenaArg()) {
			a = plugin.getArenaManager().getArenaByNameOrID(args[0]);
			if (a == null) {
				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs);
				return true;
			}

			// Commands flagged to check for a running game are refused while the arena has a game
			// attached.
			if (c.isCheckRunningGame() && a.getArenaGame() != null) {
				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
				return true;
			}
		}

		switch (c) {
		case VOTE:
			GameManager.addVote(plugin, p);
			break;
		case ZOMBIE:
			GameManager.zombieVote(plugin, p);
			break;
		case JOIN:
			GameManager.joinGame(plugin, p, a, null);
			break;
		case LEAVE:
			GameManager.leaveGame(plugin, p);
			break;
		case START:
			// Passes the first argument and, only when there are exactly two arguments, the
			// second; with three or more arguments the second becomes null.
			GameManager.startGame(plugin, p, args.length >= 1 ? args[0] : null, args.length == 2 ? args[1] : null);
			break;
		case STOP:
			// The arena is looked up only for exactly one argument, and an unknown name yields
			// null just like no argument.
			GameManager.stopGame(plugin, cs, args.length == 1 ? plugin.getArenaManager().getArenaByNameOrID(args[0]) : null);
			break;
		case SUICIDE:
			// Suicide is refused when the mode forbids it for this player or the game is not
			// running; otherwise the player is reported as having killed themselves.
			if (GameManager.getPlayerGame(plugin, p) != null) {
				if (!GameManager.getPlayerGame(plugin, p).getMode().isSuicideAllowed(p) || !GameManager.getPlayerGame(plugin, p).isRunning()) {
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SUICIDE_NOT_ALLOWED, cs);
					break;
				}
				GameManager.getPlayerGame(plugin, p).getMode().PlayerDied(p, p);
			} else
				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NOT_IN_GAME, cs);
			break;
		case GAMEINFO:
			// GAMEINFO does its own lookup and reports an unknown arena only for exactly one
			// argument, so with two or more arguments a failed lookup passes null on.
			Arena arena = args.length == 0 ? null : plugin.getArenaManager().getArenaByNameOrID(args[0]);
			if (arena == null && args.length == 1) {
				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs, args[0]);
				return true;
			}
			GameManager.sendGameInfo(cs, plugin, arena);
			break;
		case ARENAINFO:
			plugin.getArenaManager().arenaInfo(cs, a);
			break;
		case LISTARENAS:
			if (!plugin.getArenaManager().getArenas().isEmpty()) {
				for (Arena arenas : plugin.getArenaManager().getArenasAsList()) {
					// Appends ", name" only for a non-empty name, so arena 4 named "Forest" prints
					// "#4, Forest"; the colour is green when enabled and red when disabled.
					String name = (arenas.getName() != null && !arenas.getName().equals("") ? ", " + arenas.getName() : "");
					ChatColor color = arenas.isEnabled() ? ChatColor.GREEN : ChatColor.RED;
					cs.sendMessage(ChatColor.GOLD + "[Bow] " + color + plugin.getMessageHandler().getTextValue(BCBowMessage.ARENA) + " #" + arenas.getId() + "" + name);
				}
			} else
				plugin.getMessageHandler().sendErrorMsg(BCBowMessage.NO_ARENAS, cs);
			break;
		case STATS:
			// With one argument that player's stats are shown; otherwise the sender's own name is
			// used, which requires a player sender.
			if (args.length == 1) {
				StatsManager.showPlayerStats(plugin, cs, args[0]);
			} else {
				if (cs instanceof Player) {
					StatsManager.showPlayerStats(plugin, cs, cs.getName());
				} else plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
			}
			break;
		case GAMEHISTORY:
			StatsManager.showGameHistory(plugin, cs, args);
			break;
		case TOP:
			StatsManager.showTopPlayers(plugin, cs, args);
			break;
		case ACHIEVEMENTS:
			if (args.length == 1) {
				StatsManager.showAchievements(plugin, cs, args[0]);
			} else {
				if (cs instanceof Player) {
					StatsManager.showAchievements(plugin, cs, cs.getName());
				} else plugin.getCorePlugin().getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, cs);
			}
			break;
		case KICK:
			// An offline target or one outside any game gives the same error, naming args[0].
			Player target = plugin.getServer().getPlayer(args[0]);
			Game g = target == null ? null : GameManager.getPlayerGame(plugin, target);
			if (g != null) {
				g.kickPlayer(target);
			} else plugin.getMessageHandler().sendErrorMsg(BCBowMessage.PLAYER_NOT_IN_GAME, cs, args[0]);
			break;
		case CREATEGAME:
			// CREATEGAME reuses joinGame, passing the second argument only when there are exactly
			// two.
			GameManager.joinGame(plugin, p, a, args.length == 2 ? args[1] : null);
			break;
		case CREATE:
			plugin.getArenaManager().createArena(p, args.length == 0 ? null : args[0]);
			break;
		case REMOVE:
			plugin.getArenaManager().removeArena(cs, a);
			break;
		case SELECT:
			// Builds a WorldEdit cuboid from the arena's stored world and minimum and maximum
			// points and makes it the player's selection.
			WorldEditPlugin we = (WorldEditPlugin) plugin.getServer().getPluginManager().getPlugin("WorldEdit");
			we.setSelection(p, new CuboidSelection(a.getArenaSelection().getWorld(), a.getArenaSelection().getMinimumPoint(), a.getArenaSelection().getMaximumPoint()));
			plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.ARENA_SELECTED, p);
			break;
		case ADDSPAWN:
			plugin.getArenaManager().addSpawn(p, args[0]);
			break;
		case REMOVESPAWN:
			plugin.getArenaManager().removeSpawn(cs, args[0], args[1]);
			break;
		case LISTSPAWNS:
			plugin.getArenaManager().listSpawns(cs, args[0]);
			break;
		case ADDSPAWNGROUP:
			plugin.getArenaManager().addSpawnGroup(cs, a);
			break;
		case REMOVESPAWNGROUP:
			plugin.getArenaManager().removeSpawnGroup(cs, args[0]);
			break;
		case LISTSPAWNGROUPS:
			plugin.getArenaManager().listSpawnGroups(cs, args.length == 0 ? null : args[0]);
			break;
		case ADDGAMEMODE:
			plugin.getArenaManager().addGameMode(cs, a, args[1], args[2]);
			break;
		case SETNAME:
			plugin.getArenaManager().setName(cs, a, args[1]);
			break;
		case SETLOBBYSPAWN:
			plugin.getArenaManager().setLobbySpawn(p, args.length == 0 ? null : args[0]);
			break;
		case FLAG:
			// The two CTF flag names register a pending interaction under the player's name,
			// holding the flag name and arena id, and wait for a block click; other flags are set
			// directly, with the third argument as an optional value.
			if (args[1].equalsIgnoreCase("ctfflag_blue") || args[1].equalsIgnoreCase("ctfflag_red")) {
				plugin.addInteraction(p.getName(), new Object[] { args[1], a.getId() });
				plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.CLICK_BLOCK_TO_SET_FLAG, cs, new String[] { args[1].toUpperCase() });
			} else plugin.getArenaManager().setFlag(p, a, args[1], args.length == 3 ? args[2] : null);
			break;
		case ENABLE:
			plugin.getArenaManager().enableArena(cs, a, true);
			break;
		case DISABLE:
			plugin.getArenaManager().enableArena(cs, a, false);
			break;
		case LOBBYWALL:
			// Re-dispatches as the same sender to the signwall command, adding the first argument
			// when one is given.
			plugin.getServer().dispatchCommand(cs, "signwall pluginload bow lobbywall" + (args.length > 0 ? " " + args[0] : ""));
			break;
		case HELP_FLAGS:
			// Any argument other than "flags" returns false instead of true.
			if (args[0].equalsIgnoreCase("flags"))
				plugin.getArenaManager().showFlagHelp(cs);
			else return false;
			break;
		case RELOAD:
			if (args.length == 1) {
				try {
					// An arena id that is not loaded is loaded fresh, while a loaded one is
					// reloaded only when no game is attached; sign walls are refreshed after each
					// successful load. A non-numeric id gives INVALID_ID, and a
					// NullPointerException is reported as ARENA_NOT_FOUND.
					if (plugin.getArenaManager().getArena(Integer.parseInt(args[0])) == null) {
						BCYamlClassIO.getNewInstance(plugin, Arena.class).load(Integer.parseInt(args[0]));
						plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED, cs, args[0]);
						plugin.tryUpdateSignWalls();
					} else if (plugin.getArenaManager().getArena(Integer.parseInt(args[0])).getArenaGame() == null) {
						BCYamlClassIO.getNewInstance(plugin, Arena.class).load(Integer.parseInt(args[0]));
						plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED, cs, args[0]);
						plugin.tryUpdateSignWalls();
					} else
						plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
				} catch (BCYamlIOException ex) {
					ex.printStackTrace();
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.RELOAD_FAILED, cs);
				} catch (NumberFormatException ex) {
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.INVALID_ID, cs, args[0]);
				} catch (NullPointerException ex) {
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.ARENA_NOT_FOUND, cs);
				}
			} else {
				// Reloading every arena is allowed only when the plugin has no games at all.
				if (plugin.getGames().isEmpty()) {
					try {
						BCYamlClassIO.getNewInstance(plugin, Arena.class).loadAll();
						plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.RELOADED_ALL, cs);
						plugin.tryUpdateSignWalls();
					} catch (BCYamlIOException ex) {
						plugin.getMessageHandler().sendErrorMsg(BCBowMessage.RELOAD_FAILED, cs);
						ex.printStackTrace();
					}
				} else
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
			}
			break;
		case SAVE:
			// One argument saves the arena checked above; otherwise every arena is saved as one
			// array, again only when no games exist.
			if (args.length == 1) {
				a.save(cs);
			} else {
				if (plugin.getGames().isEmpty()) {
					try {
						BCYamlClassIO.getNewInstance(plugin, Arena.class).save(plugin.getArenaManager().getArenasAsList().toArray(new Arena[plugin.getArenaManager().getArenasAsList().size()]));
						plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.SAVED_ALL, cs);
					} catch (BCYamlIOException ex) {
						plugin.getMessageHandler().sendErrorMsg(BCBowMessage.SAVE_FAILED, cs);
						ex.printStackTrace();
					}
				} else
					plugin.getMessageHandler().sendErrorMsg(BCBowMessage.GAME_CURRENTLY_RUNNING, cs);
			}
			break;
		}
		return true;
	}

}
