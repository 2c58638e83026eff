/*
 * Runs an infection game mode. Players who join before the round starts are humans with a bow, one
 * arrow and a named iron sword; later joiners become zombies. At start a quarter of the players,
 * and at least one, are turned into zombies, taken from zombie votes first. Killed humans move to
 * the zombie list, and both teams' sizes are pushed to a shared scoreboard. The zombie and human
 * name lists drive colours, game info, damage rules and the winner. The game ends with a human win
 * when the countdown runs out, or with a zombie win once no humans remain.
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
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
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
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Infection extends GameMode implements Listener {

  /**
   * Both limits are 2: index 0 of spawngroups is where humans spawn and index 1 is where zombies
   * spawn.
   */
  private static final int MINSPAWNGROUPS = 2;
  private static final int MAXSPAWNGROUPS = 2;
  private static final String NAME = "Infection";
  private static final String NAME_SHORT = "INF";

  /**
   * Set on the first join of a round, after listeners and the scoreboard are created, and reset in
   * gameEnd so the next round's first join sets them up again; the damage handlers do nothing
   * while it is false.
   */
  private boolean events = false;
  /**
   * Kill counts keyed by player name, built in PlayerDied and read by gameEnd for achievements.
   */
  private HashMap<String, Integer> kills;
  private ArrayList<SpawnGroup> spawngroups = new ArrayList<>();
  /**
   * Created on the first join; its duration also sets how long zombie potion effects last.
   */
  private CountDownTask countDownTask;
  /**
   * Both team lists hold player names, not Player objects, so lookups and removals compare by
   * name.
   */
  private ArrayList<String> zombies = new ArrayList<>();
  private ArrayList<String> humans = new ArrayList<>();

  public Infection(Arena arena, String[] flags, BCBow plugin) {
    super(arena, NAME_SHORT, NAME, flags, plugin);

    kills = new HashMap<>();
  }

  @Override
  public boolean addSpawnGroup(SpawnGroup spawnGroup) {
    // A third group is rejected with false once two are held.
    if (spawngroups.size() < MAXSPAWNGROUPS) {
      spawngroups.add(spawnGroup);
      return true;
    }
    return false;
  }

  @Override
  public ArrayList<SpawnGroup> getSpawnGroups() {
    return spawngroups;
  }

  @Override
  public Location PlayerJoinGame(final Player p) {
    // registering events
    if (!events) {
      // Team lists are replaced only when a round is being set up, so names from an earlier round
      // do not carry over.
      zombies = new ArrayList<>();
      humans = new ArrayList<>();
      // The countdown length comes from the arena's MAXTIME flag, which is cast to Integer.
      countDownTask = new CountDownTask(getPlugin(), (Integer) getArena().getFlags().get(FLAG.MAXTIME), this);
      setCountDownTask(countDownTask);
      // The scoreboard gets one line per team, zombies in dark green and humans in red; later
      // updates find a line by this same coloured text.
      ArrayList<String> lines = new ArrayList<>();
      lines.add(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES));
      lines.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS));
      setScoreboard(getPlugin().getScoreBoardManager().newScoreboard(this, CountDownTask.convertToString(countDownTask.getDuration()), 0, lines, null));
      getPlugin().getServer().getPluginManager().registerEvents(this, getPlugin());
      events = true;
    }
    p.setScoreboard(getScoreboard());
    
    //give equipment

    if (!getArena().getArenaGame().isRunning()) {
      ItemStack bow = new ItemStack(Material.BOW, 1);
      bow.addEnchantment(Enchantment.ARROW_INFINITE, 1);
      bow.addEnchantment(Enchantment.DURABILITY, 3);
      ItemStack arrows = new ItemStack(Material.ARROW, 1);
      ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
      ItemMeta knifeMeta = knife.getItemMeta();
      knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
      knife.setItemMeta(knifeMeta);
      
      // Bukkit's addItem returns the items that did not fit, so an empty result means all three
      // were stored; otherwise the player is not added to humans and null is returned.
      if (p.getInventory().addItem(bow, knife, arrows).isEmpty()) {
        p.updateInventory();
        humans.add(p.getName());
        // The team line is addressed as an offline player named after the coloured "humans" text,
        // with the team size as its score.
        getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS)), humans.size());
        // Needs addSpawnGroup to have been called for index 0; isReady checks that both groups
        // exist.
        return spawngroups.get(0).getRandomSpawnPoint();
      } else {
        return null;
      }
    } else {
      giveZombieEquipment(p);
      zombies.add(p.getName());
      getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), zombies.size());
      return spawngroups.get(1).getRandomSpawnPoint();
    }
  }

  @Override
  public void PlayerLeftGame(Player p) {
    if (humans.contains(p.getName())) {
      humans.remove(p.getName());
      getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS)), humans.size());
      // The game is stopped only if other players remain; the second argument is true when the
      // round had not started yet.
      if (humans.isEmpty() && !getArena().getArenaGame().getPlayers().isEmpty()) {
        getArena().getArenaGame().stopGame("Last human (" + p.getName() + ") left the game: Zombies won!", !getArena().getArenaGame().isRunning());
      }
    } else if (zombies.remove(p.getName())) {
      getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), zombies.size());
    }
    // Switches the leaving player back to the server's main scoreboard.
    p.setScoreboard(getPlugin().getServer().getScoreboardManager().getMainScoreboard());
  }

  @Override
  public void gameStart() {
    // A quarter of the players, truncated: 8 players give 2 zombies, 7 give 1, and 3 give 0, which
    // is then raised to 1.
    int zombies = (int) (getArena().getArenaGame().getPlayers().size() * 0.25);
    if (zombies < 1) {
      zombies = 1;
    }
    for (int i = 0; i < zombies; i++) {
      Player player;
      // Zombie votes are used first, and each chosen voter is removed from the votes so no one is
      // drawn twice; once votes run out, a random human is drawn.
      if (!getArena().getArenaGame().getZombieVotes().isEmpty()) {
        player = getPlugin().getServer().getPlayer(getArena().getArenaGame().getZombieVotes().get(new Random().nextInt(getArena().getArenaGame().getZombieVotes().size())));
        getArena().getArenaGame().getZombieVotes().remove(player.getName());
      } else {
        player = getPlugin().getServer().getPlayer(humans.get(new Random().nextInt(humans.size())));
      }
      
      // Moving the name from humans to zombies before equipping keeps the two counts below in
      // step.
      humans.remove(player.getName());
      this.zombies.add(player.getName());
      giveZombieEquipment(player);
      player.teleport(spawngroups.get(1).getRandomSpawnPoint());
      getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.GOT_INFECTED, Game.convertToCSList(getArena().getArenaGame().getPlayers()), new String[]{player.getName()});
    }    
    
    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS)), humans.size());
    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), this.zombies.size());

    // The countdown starts only after the first zombies are chosen.
    countDownTask.startCountdown();
  }

  @Override
  public void gameEnd(boolean silent) {
    // Handlers are unregistered and events is cleared so this instance stops reacting until a new
    // round registers it again.
    super.gameEnd(silent);
    HandlerList.unregisterAll(this);
    this.events = false;
    this.countDownTask.setCanncelled();
    // The winner depends only on whether any humans are left, so a timeout with humans alive
    // counts as a human win.
    if (humans.isEmpty()) {
      getArena().getArenaGame().setWinner("Zombies");
      for (String player : zombies) {
        // A zombie earns the win achievement only if it has at least one kill recorded.
        if (kills.containsKey(player)) {
          getPlugin().unlockAchievement(Achievement.WIN_INF, getPlugin().getServer().getOfflinePlayer(player), "Zombie");
        }
      }        
      if (!silent) {
        // The broadcast names the arena, or its id when the name is null or empty.
        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.WIN, new String[]{ChatColor.DARK_GREEN
                + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES) + ChatColor.AQUA,
                    (getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + "")});
      }
    } else {
      getArena().getArenaGame().setWinner("Humans");
      for (String player : humans) {
        // A human needs more than 3 kills, so at least 4, for the win achievement.
        if (this.getNumberOfKills(player) > 3) {
          getPlugin().unlockAchievement(Achievement.WIN_INF, getPlugin().getServer().getOfflinePlayer(player), "Human");
        }
      }
      if (!silent) {
        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.WIN, new String[]{ChatColor.RED
                + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS) + ChatColor.AQUA,
                    (getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + "")});
      }
    }
    // Lists and kills are cleared last because the achievement and winner logic above reads them.
    this.zombies.clear();
    this.humans.clear();
    kills.clear();
  }

  @Override
  public void PlayerDied(Player p, Player killer) {
    super.PlayerDied(p, killer);
    // The first kill stores 1, and each later kill adds 1; killer must be non-null since its name
    // is read directly.
    if (!kills.containsKey(killer.getName())) {
      kills.put(killer.getName(), 1);
    } else {
      kills.put(killer.getName(), kills.get(killer.getName()) + 1);
    }
    // Only a human's death converts them; a zombie who dies just respawns with zombie gear.
    if (humans.contains(p.getName())) {
      humans.remove(p.getName());
      this.zombies.add(p.getName());
      getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.GOT_INFECTED, Game.convertToCSList(getArena().getArenaGame().getPlayers()), new String[]{p.getName()});
      getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS)), humans.size());
      getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES)), this.zombies.size());
      // When the last human is infected the game stops and the method returns before re-equipping
      // or teleporting.
      if (humans.size() < 1) {
        getArena().getArenaGame().stopGame("Zombies won!", false);
        return;
      }
    }
    // Reached for dead zombies and for newly infected humans while other humans remain; both get
    // the zombie kit at the zombie spawn.
    this.giveZombieEquipment(p);
    p.teleport(spawngroups.get(1).getRandomSpawnPoint());
  }

  private void giveZombieEquipment(Player p) {
    // Clearing first removes the human bow, arrows and knife before the zombie kit is added.
    p.getInventory().clear();
    p.getInventory().setHelmet(new ItemStack(Material.SKULL_ITEM, 1, (short) 2));
    p.getInventory().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE, 1));
    p.getInventory().setLeggings(new ItemStack(Material.DIAMOND_LEGGINGS, 1));
    p.getInventory().setBoots(new ItemStack(Material.DIAMOND_BOOTS, 1));
    p.getInventory().addItem(new ItemStack(Material.DIAMOND_SWORD, 1));
    p.updateInventory();

    // Bukkit potion durations are in ticks, 20 per second, so a duration of 300 gives 6000 ticks.
    // Amplifiers are zero-based, so this is Speed III and the next is Jump Boost II, and the true
    // flag forces them over any existing effect.
    p.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, countDownTask.getDuration() * 20, 2), true);
    p.addPotionEffect(new PotionEffect(PotionEffectType.JUMP, countDownTask.getDuration() * 20, 1), true);
  }

  @Override
  public void timeRanUp() {
    // Time running out ends the game with a human win message; gameEnd then sets the winner from
    // the human list.
    getArena().getArenaGame().stopGame("Humans won!", false);
  }

  @Override
  public HashMap<String, Integer> getKills() {
    return this.kills;
  }

  @Override
  public ChatColor getNameColor(Player p) {
    return this.getSignNameColor(p.getName());
  }

  @Override
  public boolean isReady() {
    // Both spawn groups need at least two spawn points, so a count of exactly one is not ready.
    return (spawngroups.size() >= 2 && spawngroups.get(0).getSpawns().size() > 1 && spawngroups.get(1).getSpawns().size() > 1);
  }

  @Override
  public ChatColor getSignNameColor(String player) {
    // Zombies show dark green and humans red; a name with no online player shows black, and anyone
    // else shows aqua.
    if (zombies.contains(player)) {
      return ChatColor.DARK_GREEN;
    } else if (humans.contains(player)) {
      return ChatColor.RED;
    } else if (getPlugin().getServer().getPlayer(player) == null) {
      return ChatColor.BLACK;
    }
    return ChatColor.AQUA;
  }

  @Override
  public ChatColor getJoinColor(Player p) {
    return this.getSignNameColor(p.getName());
  }

  @Override
  public ArrayList<String> getGameInfo() {  
    // A team header with its size, then one line per member as kills/deaths, humans first and then
    // zombies.
    ArrayList<String> list = new ArrayList<>();
    list.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.HUMANS) + ": " + humans.size());
    for (String player : humans) {
      list.add(ChatColor.RED + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
    }
    list.add(ChatColor.DARK_GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.ZOMBIES) + ": " + zombies.size());
    for (String player : zombies) {
      list.add(ChatColor.DARK_GREEN + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
    }
    return list;
  }

  /**
   * Most handlers forward to GameListener with this mode; unlike the damage handlers they do not
   * check events.
   */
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
    if (events) {
      GameListener.onEntityDamage(getPlugin(), this, e);
    }
  }

  /**
   * HIGHEST priority makes this handler run after lower-priority handlers, so its damage changes
   * and cancels take precedence.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
    if (events) {
      // An arrow from a game player is scaled by the shared damage factor. On a player, vanilla
      // damage is zeroed and health is lowered by hand, and only zombies can be hurt, and only
      // while the game runs. Any other target player makes the event cancelled. Example: 6 base
      // damage with factor 2 gives 12, which kills a zombie at 10 health.
      if (e.getDamager() instanceof Projectile) {
        Projectile pro = (Projectile) e.getDamager();
        if (pro.getShooter() instanceof Player) {
          Player shooter = (Player) pro.getShooter();
          // check if its one of his players
          if (getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
            double damage = (e.getDamage() * GameListener.getDamageFactor());
            e.setDamage(damage);
            if (e.getEntity() instanceof Player) {
              Player defender = (Player) e.getEntity();
              e.setDamage(0);              
              if (getArena().getArenaGame().getPlayers().contains(defender.getName()) && zombies.contains(defender.getName()) && getArena().getArenaGame().isRunning()) {
                if (defender.getHealth() - damage <= 0) {
                  // The arrow is removed and the event cancelled so no vanilla death happens;
                  // PlayerDied does the infection and respawn instead.
                  pro.remove();
                  e.setCancelled(true);
                  this.PlayerDied(defender, shooter);
                } else {
                  defender.setHealth(defender.getHealth() - damage);
                }
              } else {
                e.setCancelled(true);
              }
            }
          } else if (e.getEntity() instanceof Player) {            
            Player defender = (Player) e.getEntity();
            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
              e.setCancelled(true);              
            }
          } 
        } else if (e.getEntity() instanceof Player) {            
            Player defender = (Player) e.getEntity();
            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
              e.setCancelled(true);              
            }
          } 
      } else if (e.getDamager() instanceof Player) {
        Player damager = (Player) e.getDamager();
        // check if its one of his players
        if (getArena().getArenaGame().getPlayers().contains(damager.getName())) {
          // A human holding the iron sword deals a fixed 10 to zombies: a zombie at 20 health
          // drops to 10, and one at 10 or less goes through PlayerDied.
          if (damager.getItemInHand().getType() == Material.IRON_SWORD && humans.contains(damager.getName())) {
            e.setDamage(10);
            if (e.getEntity() instanceof Player) {
              e.setDamage(0);
              Player defender = (Player) e.getEntity();
              if (getArena().getArenaGame().getPlayers().contains(defender.getName()) && zombies.contains(defender.getName()) && getArena().getArenaGame().isRunning()) {
                if (defender.getHealth() - 10 <= 0) {
                  e.setCancelled(true);
                  this.PlayerDied(defender, damager);
                } else {
                  defender.setHealth(defender.getHealth() - 10);
                }
              } else {
                e.setCancelled(true);
              }
            }
          } else if (damager.getItemInHand().getType() == Material.DIAMOND_SWORD && zombies.contains(damager.getName())) {
            if (e.getEntity() instanceof Player) {
              Player defender = (Player) e.getEntity();
              if (humans.contains(defender.getName()) && getArena().getArenaGame().isRunning()) {
                e.setCancelled(true);
                this.PlayerDied(defender, damager);
              } else {
                e.setCancelled(true);
              }
            }
          } else {
            // Any other melee by a game player is cancelled, such as a human without the knife or
            // a zombie without its sword.
            e.setCancelled(true);
          }
        }
      } else if (e.getEntity() instanceof Player) {            
            Player defender = (Player) e.getEntity();
            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
              e.setCancelled(true);              
            }
          } 
    }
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
  public boolean isSuicideAllowed(Player p) {
    // Only zombies may kill themselves, since a human's death must come from a zombie to count as
    // infection.
    return zombies.contains(p.getName());
  }
}
