/*
 * Free-for-all game mode: every spawn group added is merged into one pool, and players spawn and
 * respawn at random points from it. The first join of a round reads the kill target and time limit
 * from the arena flags, builds the countdown and scoreboard, and registers this object's event
 * handlers, which mostly forward to GameListener. gameStart then starts the countdown. Kills are
 * counted per player name in a map that death handling, scoring and game info all read. Reaching
 * the target stops the game, and gameEnd chooses a winner or a draw and then resets the round
 * state.
 */
package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.SpawnGroup;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.game.GameListener;
import de.bellarel.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class FreeForAll extends GameMode implements Listener {

	final static String NAME = "FreeForAll";
	final static String NAME_SHORT = "FFA";

	/**
	 * Merged pool of all spawn points added. It stays null until the first addSpawnGroup call, and
	 * isReady depends on it.
	 */
	private SpawnGroup spawngroup;
	private ArrayList<SpawnGroup> spawngroups;

	/**
	 * True from the first join of a round until gameEnd. It guards the one-time setup and gates
	 * the two damage handlers.
	 */
	private boolean events = false;

	/**
	 * Maps player names to kills. An entry is created on first join and is not removed when the
	 * player leaves, so a player who rejoins keeps their score.
	 */
	private final HashMap<String, Integer> kills = new HashMap<String, Integer>();
	private CountDownTask countDownTask;
	/**
	 * Read from the arena flags on the first join. It is unboxed in arithmetic, so it must be set
	 * before any kill is scored.
	 */
	private Integer killsToWin;

	public FreeForAll(Arena a, String[] flags, BCBow plugin) {
		super(a, NAME_SHORT, NAME, flags, plugin);
		spawngroups = new ArrayList<SpawnGroup>();
	}

	@Override
	public boolean addSpawnGroup(SpawnGroup sg) {
		if (spawngroup == null) {
			// The first group's spawn list seeds the pool, and later groups only add their points
			// to it.
			spawngroup = new SpawnGroup(-1, sg.getSpawns(), -1);
		} else {
			for (Location spawn : sg.getSpawns())
				spawngroup.addSpawnPoint(spawn);
		}
		spawngroups.add(sg);
		return true;
	}

	@Override
	public ArrayList<SpawnGroup> getSpawnGroups() {
		return spawngroups;
	}

	@Override
	public Location PlayerJoinGame(Player p) {
		if (!events) {
			// The flag values are cast to Integer, so the arena flags must hold integers for these
			// keys.
			killsToWin = (Integer) super.getArena().getFlags().get(GameMode.FLAG.KILLSTOWINFFA);
			countDownTask = new CountDownTask(getPlugin(), (Integer) super.getArena().getFlags().get(GameMode.FLAG.MAXTIME),
			        this);
			setCountDownTask(countDownTask);
			// Registering here and unregistering in gameEnd ties the handlers to one round.
			Bukkit.getPluginManager().registerEvents(this, getPlugin());
			events = true;
			String s = CountDownTask.convertToString(countDownTask.getDuration());
			super.setScoreboard(getPlugin().getScoreBoardManager().newScoreboard(this, s, killsToWin,
			        super.getArena().getArenaGame().getPlayers()));
		}
		ItemStack is = new ItemStack(Material.BOW, 1);
		is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
		is.addEnchantment(Enchantment.DURABILITY, 3);
		ItemStack is2 = new ItemStack(Material.ARROW, 1);
		ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
		ItemMeta knifeMeta = knife.getItemMeta();
		knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
		knife.setItemMeta(knifeMeta);
		// addItem returns the items that did not fit, so an empty result means the bow, knife and
		// arrow were all given.
		if (p.getInventory().addItem(is, knife, is2).isEmpty()) {
			p.updateInventory();
			// A returning player keeps their kill entry and is only re-added to the scoreboard.
			if (kills.containsKey(p.getName())) {
				getPlugin().getScoreBoardManager().reAddPlayer(super.getScoreboard(), p);
			} else {
				getPlugin().getScoreBoardManager().addPlayer(super.getScoreboard(), p);
				kills.put(p.getName(), 0);
			}
			return spawngroup.getRandomSpawnPoint();
		}
		// The kit did not fit, so no spawn point is returned.
		return null;
	}

	@Override
	public void PlayerDied(Player p, Player killer) {
		super.PlayerDied(p, killer);
		Location l = spawngroup.getRandomSpawnPoint();
		// A failed teleport kicks the player instead of respawning them.
		if (p.teleport(l)) {
			ItemStack is = new ItemStack(Material.BOW, 1);
			is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
			is.addEnchantment(Enchantment.DURABILITY, 3);
			ItemStack is2 = new ItemStack(Material.ARROW, 1);
			ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
			ItemMeta knifeMeta = knife.getItemMeta();
			knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
			knife.setItemMeta(knifeMeta);
			// If the kit does not fit, the player is kicked, but kill credit below is still
			// processed.
			if (!p.getInventory().addItem(is, knife, is2).isEmpty())
				super.getArena().getArenaGame().kickPlayer(p);
			// A self-kill gives no credit, which is why isSuicideAllowed can return true.
			if (!p.getName().equals(killer.getName())) {
				// Unboxing requires the killer to have a kills entry, which joining creates.
				int kill = kills.get(killer.getName());
				kill++;
				kills.put(killer.getName(), kill);
				// Announces only when one to five kills remain. For example, with a target of 20
				// and a 16th kill, the message says 4.
				if (killsToWin - kill <= 5 && killsToWin - kill > 0)
					getPlugin()
					        .getMessageHandler()
					        .sendInfoMsg(BCBowMessage.WIN_IN,
					                Game.convertToCSList(super.getArena().getArenaGame().getPlayers()),
					                getNameColor(killer) + killer.getName() + ChatColor.AQUA, killsToWin - kill + "");
				// Reaching or passing the target ends the game with the killer named as the
				// winner.
				if (kills.get(killer.getName()) >= killsToWin) {
					super.getArena().getArenaGame().stopGame(killer.getName() + " won!", false);
				}
				getPlugin().getScoreBoardManager().updateKills(super.getScoreboard(), killer, kill);
			}
		} else
			super.getArena().getArenaGame().kickPlayer(p);
	}

	@Override
	public void timeRanUp() {
		super.getArena().getArenaGame().stopGame("Time ran up!", false);
	}

	@Override
	public void PlayerLeftGame(Player p) {
		getPlugin().getScoreBoardManager().removePlayer(super.getScoreboard(), p);
	}

	@Override
	public void gameStart() {
		countDownTask.startCountdown();
	}

	@Override
	public void gameEnd(boolean silent) {
		super.gameEnd(silent);
		HandlerList.unregisterAll(this);
		events = false;
		String winner = null;
		// A winner is worked out only if the game is still running; otherwise the winner recorded
		// stays null.
		if (super.getArena().getArenaGame().isRunning()) {
			for (String s : kills.keySet()) {
				int kill = kills.get(s);
				// A strict comparison keeps the first-seen leader in HashMap order, and the tie
				// check below then cancels the winner on any equal count.
				if (winner == null || kill > kills.get(winner))
					winner = s;
			}
			if (winner != null) {
				// a tie for the highest kill count is a draw
				int winnerKills = kills.get(winner);
				for (String s : kills.keySet()) {
					if (!winner.equals(s) && winnerKills == kills.get(s)) {
						winner = null;
						break;
					}
				}
				if (winner == null) {
					// In a draw, each player with more than three kills unlocks the draw
					// achievement.
					for (String player : kills.keySet())
						if (kills.get(player) > 3)
							getPlugin().unlockAchievement(Achievement.DRAW,
							        getPlugin().getServer().getOfflinePlayer(player));
					if (!silent)
						getPlugin()
						        .getMessageHandler()
						        .sendBroadcastMsg(
						                BCBowMessage.DRAW,
						                super.getArena().getName() != null
						                        && !super.getArena().getName().equals("") ? super.getArena().getName() : super
						                        .getArena().getId()
						                        + "");
				} else {
					if (!silent)
						getPlugin()
						        .getMessageHandler()
						        .sendBroadcastMsg(
						                BCBowMessage.WIN,
						                winner,
						                super.getArena().getName() != null
						                        && !super.getArena().getName().equals("") ? super.getArena().getName() : super
						                        .getArena().getId()
						                        + "");
					// Integer division sets the bar, so a target of 15 needs at least 7 kills for
					// the achievement.
					if (killsToWin / 2 <= kills.get(winner))
						getPlugin().unlockAchievement(Achievement.WIN_FFA,
						        getPlugin().getServer().getOfflinePlayer(winner));
				}
			}
		}
		// The winner is null after a draw, with no players, or when the game was not running.
		super.getArena().getArenaGame().setWinner(winner);
		kills.clear();
		// Stops the countdown, ignoring the case where it was never scheduled.
		countDownTask.setCanncelled();
	}

	@Override
	public HashMap<String, Integer> getKills() {
		return kills;
	}

	@Override
	public ChatColor getSignNameColor(String player) {
		return ChatColor.BLACK;
	}

	@Override
	public ChatColor getNameColor(Player p) {
		return ChatColor.RED;
	}

	@Override
	public ChatColor getJoinColor(Player p) {
		return ChatColor.AQUA;
	}

	@Override
	public boolean isReady() {
		if (spawngroup == null)
			return false;
		// The mode needs at least four merged spawn points before it counts as playable.
		if (spawngroup.getSpawns().size() < 4)
			return false;
		return true;
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		GameListener.onBlockBreak(getPlugin(), this, e);
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		GameListener.onBlockPlace(getPlugin(), this, e);
	}

	@EventHandler
	public void onEntityDamage(EntityDamageEvent e) {
		// Damage is handled only while a round is set up, since handlers stay registered until
		// gameEnd.
		if (events)
			GameListener.onEntityDamage(getPlugin(), this, e);
	}

	/**
	 * Runs at the highest priority so it acts after lower-priority listeners on the same damage
	 * event.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		if (events)
			GameListener.onEntityDamageByEntity(getPlugin(), this, e);
	}

	@EventHandler
	public void onEntityShootBow(EntityShootBowEvent e) {
		GameListener.onEntityShootBow(getPlugin(), this, e);
	}

	@EventHandler
	public void onFoodLevelChanged(FoodLevelChangeEvent e) {
		GameListener.onFoodLevelChanged(getPlugin(), this, e);
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		GameListener.onInventoryClick(getPlugin(), this, e);
	}

	@EventHandler
	public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
		GameListener.PlayerCommandPreprocess(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent e) {
		GameListener.onPlayerDeath(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerDropItem(PlayerDropItemEvent e) {
		GameListener.onPlayerDropItem(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerInteractEvent(PlayerInteractEvent e) {
		GameListener.onPlayerInteractEvent(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerMoveEvent(PlayerMoveEvent e) {
		GameListener.onPlayerMoveEvent(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
		GameListener.onPlayerPickUpItem(getPlugin(), this, e);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		GameListener.onPlayerQuit(getPlugin(), this, e);
	}

	@EventHandler
	public void onProjectileHit(ProjectileHitEvent e) {
		GameListener.onProjectileHitEvent(getPlugin(), this, e);
	}

	@Override
	public ArrayList<String> getGameInfo() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(ChatColor.GOLD
		        + getPlugin().getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN)
		        + ": " + killsToWin);
		// Adds one line per tracked player as name, kills and then deaths.
		for (String player : kills.keySet())
			list.add(ChatColor.AQUA + player + ": " + (kills.containsKey(player) ? kills.get(player) : "-")
			        + "/" + super.getNumberOfDeaths(player));
		return list;
	}

	@Override
	public boolean isSuicideAllowed(Player p) {
		return true;
	}
}
