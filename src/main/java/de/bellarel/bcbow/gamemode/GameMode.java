package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.SpawnGroup;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Template Class for GameModes functionality.
 *
 */
public abstract class GameMode {

	final String shortName, name;
	final String[] flags;
	private final BCBow plugin;
	private Arena arena;
	private Scoreboard scoreboard;
	private CountDownTask startCountdown, countDown;

	/**
	 * Consecutive kills per player name, reset to 0 when that player is killed by someone else.
	 */
	private HashMap<String, Integer> killstreaks;
	//[0] victim,[1] killer
	private ArrayList<String[]> playerKills;

	/**
	 * Constants for various flags used by this plugin
	 */
	public enum FLAG {

		/**
		 * The minimum amount of players needed to start a game
		 */
		MINPLAYERS,
		/**
		 * The maximum amount of players allowed
		 */
		MAXPLAYERS,
		/**
		 * The maximum time an ongoing game is allowed to last
		 */
		MAXTIME,
		AUTOSTART,
		/**
		 * The amount of flag captures needed to achieve victory in CAPTURE THE
		 * FLAG games
		 */
		FLAGCAPTURES,

		KILLSTOWINFFA,
		KILLSTOWINTDM,
		/**
		 * The position of the blue team's flag
		 */
		CTFFLAG_BLUE,
		/**
		 * The position of the red team's flag
		 */
		CTFFLAG_RED;
	}

	/**
	 * Master constructor
	 *
	 * @param arena The arena of this game mode
	 * @param shortName The shortName of this game mode
	 * @param name The display name of this game mode
	 * @param flags The flags used by this gamemode
	 * @param plugin The current instance of BCBow
	 *
	 */
	public GameMode(Arena arena, String shortName, String name, String[] flags, BCBow plugin) {
		this.arena = arena;
		this.shortName = shortName;
		this.name = name;
		this.flags = flags;
		killstreaks = new HashMap<>();
		playerKills = new ArrayList<>();
		this.plugin = plugin;
	}

	/**
	 * Starts the countdown to begin the game
	 *
	 * @param duration The time until the game starts
	 */
	public void gameStarting(int duration) {
		startCountdown = new CountDownTask(plugin, duration, this);
		startCountdown.startCountdown();
	}

	/**
	 * Called every second by a running countdown to announce the remaining time
	 * of the start or end countdown.
	 */
	void onStartInfoSecond(CountDownTask c, int duration) {
		// Identity check tells the start countdown apart from the end countdown; any other task is
		// treated as the end countdown.
		if (c == startCountdown) {
			plugin.getMessageHandler().sendInfoMsg(BCBowMessage.START_IN, Game.convertToCSList(arena.getArenaGame().getPlayers()),
					new String[]{duration + ""});

			// Each of the last five seconds of the start countdown also plays a pling; the one at
			// the start uses pitch 2 so it sounds higher.
			if (duration <= 5) {
				for (String s : arena.getArenaGame().getPlayers()) {
					Player p = plugin.getServer().getPlayer(s);
					p.playSound(p.getLocation(), Sound.NOTE_PLING, 1, 1);
				}
			}
		} else {
			// End countdown cadence: every 10s from 60 to 40, every 5s from 30 to 15, then every
			// second from 10 down. Above 60 nothing is announced, so 90 and 70 stay silent.
			if (duration <= 60 && duration > 30 && duration % 10 == 0 || duration <= 30 && duration > 10 && duration % 5 == 0
					|| duration <= 10) {
				plugin.getMessageHandler().sendInfoMsg(BCBowMessage.END_IN, Game.convertToCSList(arena.getArenaGame().getPlayers()),
						new String[]{duration + ""});
			}
		}
	}

	/**
	 * This Method is called when a countdown has finished.
	 */
	void onStartFinished(CountDownTask c) {
		// Only the start countdown switches the game to running; the end countdown hands over to
		// the subclass through timeRanUp.
		if (c == startCountdown) {
			arena.getArenaGame().setStatus("running", null);
			plugin.getMessageHandler().sendInfoMsg(BCBowMessage.START, Game.convertToCSList(arena.getArenaGame().getPlayers()),
					new String[]{});
			for (String s : arena.getArenaGame().getPlayers()) {
				Player p = plugin.getServer().getPlayer(s);
				p.playSound(p.getLocation(), Sound.NOTE_PLING, 1, 2);
			}
		} else {
			timeRanUp();
		}
	}

	/**
	 * This Method gets called from the Game when the game ends
	 *
	 * @param silent Wether to announce and reward players or not
	 */
	public void gameEnd(boolean silent) {
		// Only the start countdown is cancelled here.
		if (startCountdown != null) {
			startCountdown.setCanncelled();
		}

		killstreaks.clear();
		playerKills.clear();
	}

	/**
	 * This method is called when a player was killed by another in this gamemode
	 *
	 * @param p The player who got killed
	 * @param killer The player who killed the other
	 */
	public void PlayerDied(Player p, Player killer) {
		p.getWorld().playEffect(p.getLocation(), Effect.SMOKE, 4);
		p.setHealth(20);
		p.setExp(0);
		p.setLevel(0);
		p.getInventory().clear();
		killer.playSound(killer.getLocation(), Sound.FIRE_IGNITE, 1, 1);

		//first kill
		if (getNumberOfKills(killer.getName()) == 0 && !p.getName().equals(killer.getName())) {
			getPlugin().unlockAchievement(Achievement.FIRST_KILL, killer);
		}

		if (!p.getName().equals(killer.getName())) {
			// Any earlier entry, including a suicide, means this kill is not first blood.
			if (playerKills.isEmpty()) {
				//first blood
				getPlugin().getMessageHandler().sendCustomMsg(BCBowMessage.FIRST_BLOOD, Game.convertToCSList(getArena().getArenaGame().getPlayers()),
						ChatColor.BOLD, new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
							getNameColor(p) + p.getName() + ChatColor.AQUA});

				playerKills.add(new String[]{p.getName(), killer.getName()});
				//unlock achievement
				getPlugin().unlockAchievement(Achievement.FIRST_BLOOD, killer);

				//add killer to killstreaks
				killstreaks.put(killer.getName(), 1);

			} else {
				//standard kill
				if (arena.getArenaGame().getPlayers().size() >= 4) {
					// Revenge only looks at the most recent entry: the current killer must have
					// been its victim, and the current victim its killer. It is only checked with
					// at least 4 players.
					if (killer.getName().equals(playerKills.get(playerKills.size() - 1)[0])
							&& p.getName().equals(playerKills.get(playerKills.size() - 1)[1])) {
						plugin.unlockAchievement(Achievement.REVENGE, killer);

						plugin.getMessageHandler().sendInfoMsg(BCBowMessage.REVENGE, Game.convertToCSList(arena.getArenaGame().getPlayers()),
								new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
									getNameColor(p) + p.getName() + ChatColor.AQUA});
					} else {
						plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILL, Game.convertToCSList(arena.getArenaGame().getPlayers()),
								new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
									getNameColor(p) + p.getName() + ChatColor.AQUA});
					}
				} else {
					getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.KILL, Game.convertToCSList(getArena().getArenaGame().getPlayers()),
							new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
								getNameColor(p) + p.getName() + ChatColor.AQUA});
				}

				playerKills.add(new String[]{p.getName(), killer.getName()});

				//killstreaks
				if (!killstreaks.containsKey(killer.getName())) {
					// Ensures the key exists so the get and unboxing below cannot fail on a killer
					// who has no streak yet.
					killstreaks.put(killer.getName(), 0);
				}

				//achievement
				if (killstreaks.containsKey(p.getName()) && killstreaks.get(p.getName()) >= 5) {
					plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILLSTREAK_STOPPED, Game.convertToCSList(arena.getArenaGame().getPlayers()),
							new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
								getNameColor(p) + p.getName() + ChatColor.AQUA});

					if (killstreaks.get(p.getName()) >= 10) {
						plugin.unlockAchievement(Achievement.DENIER, killer);
					}
				}

				killstreaks.put(p.getName(), 0);
				int killstreak = killstreaks.get(killer.getName());
				killstreak++;
				killstreaks.put(killer.getName(), killstreak);

				// Announces at every multiple of 5 (5, 10, 15 …). UNBELIEVABLE needs exactly 10
				// and GODLIKE exactly 20, so each is unlocked only once per streak.
				if (killstreak % 5 == 0) {
					plugin.getMessageHandler().sendInfoMsg(BCBowMessage.KILLSTREAK, Game.convertToCSList(arena.getArenaGame().getPlayers()),
							new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
								ChatColor.BOLD + "" + killstreak + "" + ChatColor.RESET + ChatColor.AQUA});

					//achievement
					if (killstreaks.get(killer.getName()) == 10) {
						getPlugin().unlockAchievement(Achievement.UNBELIEVABLE, killer);
					} else if (killstreaks.get(killer.getName()) == 20) {
						getPlugin().unlockAchievement(Achievement.GODLIKE, killer);
					}
				}

			}

			//unlock sniper
			if (p.getLocation().distance(killer.getLocation()) >= 75) {
				plugin.unlockAchievement(Achievement.SNIPER, killer,
						new Formatter().format("%.2f", p.getLocation().distance(killer.getLocation())).toString());
			}

		} else {
			//suicide
			getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.SUICIDED, Game.convertToCSList(getArena().getArenaGame().getPlayers()),
					new String[]{getNameColor(p) + p.getName() + ChatColor.AQUA});

			// A suicide is stored with a null killer, so it counts as a death but never as a kill.
			// Killstreaks are not touched.
			playerKills.add(new String[]{p.getName(), null});
		}

	}

	/**
	 * This method is called when a player leaves the arena and removes his name
	 * from the kill list.
	 *
	 * @param p The player who left the arena.
	 */
	public void removeFromPlayerKills(Player p) {
		// Iterates backwards so that remove(i) does not shift entries that have not been visited
		// yet.
		for (int i = playerKills.size() - 1; i >= 0; i--) {
			String[] array = playerKills.get(i);
			if (p.getName().equals(array[0])) {
				// The victim slot is nulled rather than removed, so the killer's kill count stays.
				// Entries where the leaving player was the killer are dropped, which also lowers
				// their victims' death counts.
				array[0] = null;
				playerKills.set(i, array);
			}
			if (p.getName().equals(array[1])) {
				playerKills.remove(i);
			}
		}
	}

	/**
	 * Returns the number of player kills per player
	 *
	 * @return HashMap of the kills per player
	 */
	public abstract HashMap<String, Integer> getKills();

	/**
	 * Returns the number of kills of a player
	 *
	 * @param player The player
	 * @return The number of kills
	 */
	public int getNumberOfKills(String player) {
		int kills = 0;

		for (String[] array : playerKills) {
			// Skips suicide entries, whose killer slot is null.
			if (array[1] != null && array[1].equals(player)) {
				kills++;
			}
		}

		return kills;

	}

	/**
	 * Returns the number of deaths of a player
	 *
	 * @param player The player
	 * @return The number of deaths
	 */
	public int getNumberOfDeaths(String player) {
		int deaths = 0;

		for (String[] array : playerKills) {
			// Skips entries whose victim has left the arena, whose victim slot is null.
			if (array[0] != null && array[0].equals(player)) {
				deaths++;
			}
		}

		return deaths;
	}

	/**
	 * This method is called when a player joins the arena
	 *
	 * @param player The player
	 * @return The location of the player, null if aligned at random
	 */
	public abstract Location PlayerJoinGame(Player player);

	/**
	 * This method is called when a player manually left the arena before the
	 * game ended.
	 *
	 * @param player The player
	 */
	public abstract void PlayerLeftGame(Player player);

	/**
	 * This method is called, when the game should start.
	 */
	public abstract void gameStart();

	/**
	 * This method is called when the time is ran up for the game
	 */
	public abstract void timeRanUp();

	/**
	 * Gets the shortname of this game mode
	 *
	 * @return The short name
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Gets the fullname of this game mode
	 *
	 * @return The full name
	 */
	public String getFullName() {
		return name;
	}

	/**
	 * Gets the current instance of BCBow
	 *
	 * @return Current instance of BCBow
	 */
	public BCBow getPlugin() {
		return plugin;
	}

	/**
	 * Returns the arena of this gamemode
	 *
	 * @return The arena
	 */
	public Arena getArena() {
		return arena;
	}

	/**
	 * Returns the current ArrayList of kill/death pairs
	 *
	 * @return The current ArrayList of kill/death pairs
	 */
	public ArrayList<String[]> getPlayerKills() {
		return playerKills;
	}

	/**
	 * Gets the scoreboard
	 *
	 * @return The scoreboard
	 */
	public Scoreboard getScoreboard() {
		return scoreboard;
	}

	/**
	 * Sets the scoreboard
	 *
	 * @param sb The new scoreboard
	 */
	public void setScoreboard(Scoreboard sb) {
		scoreboard = sb;
	}

	/**
	 * Gets the color of a name, not necessarily the same coloration as in the
	 * chat.
	 *
	 * @param p The player
	 * @return ChatColor of a player
	 */
	public abstract ChatColor getNameColor(Player p);

	/**
	 * Returns the color of a player that joins, basically the color in the chat
	 *
	 * @param player The player
	 * @return ChatColor of a player
	 */
	public abstract ChatColor getJoinColor(Player player);

	/**
	 * Returns the color that should be used in signs for a color-string
	 *
	 * @param color A String representation of a color
	 * @return The corresponding ChatColor
	 */
	public abstract ChatColor getSignNameColor(String color);

	/**
	 * Adds a spawn group
	 *
	 * @param spawnGroup The spawn group to add
	 * @return True on success, false otherwise
	 */
	public abstract boolean addSpawnGroup(SpawnGroup spawnGroup);

	/**
	 * Gets a list of all spawngroups in the gamemode
	 *
	 * @return The list of all spawngroups
	 */
	public abstract ArrayList<SpawnGroup> getSpawnGroups();

	/**
	 * Checks whether this gamemode is valid and ready or not
	 *
	 * @return True if valid, false otherwise
	 */
	public abstract boolean isReady();

	/**
	 * This method sets a new arena of this gamemode
	 *
	 * @param arena the new arena
	 * @return True on success
	 */
	public boolean setArena(Arena arena) {
		// The arena can only be replaced while the current one has no game attached; a null arena
		// is always replaced.
		if (this.arena != null) {
			if (this.arena.getArenaGame() == null) {
				this.arena = arena;
				return true;
			} else {
				return false;
			}
		} else {
			this.arena = arena;
			return true;
		}
	}

	/**
	 * Gets a list of game-specific info lines, that also can be customized
	 *
	 * @return The list of Strings
	 */
	public abstract ArrayList<String> getGameInfo();

	/**
	 * Returns whether suicide is allowed ingame or not
	 *
	 * @param p The player in question
	 * @return True if suicide is allowed
	 */
	public abstract boolean isSuicideAllowed(Player p);

	/**
	 * Sets the counting task that will run from now on
	 *
	 * @param c The counting task
	 */
	public void setCountDownTask(CountDownTask c) {
		countDown = c;
	}

	/**
	 * Returns the counting task that should currently be run by this controller
	 *
	 * @return The counting task to run if not null; it's important to check for
	 * isCountDownActive
	 */
	public CountDownTask getCountDownTask() {
		// While the game is starting, the start countdown takes precedence over the task set
		// through setCountDownTask.
		if (arena.getArenaGame() != null && arena.getArenaGame().isStarting()) {
			return startCountdown;
		}
		return countDown;
	}

}
