/*
 * Static event handlers that apply one arena game's rules to its players. Each takes the plugin,
 * the game mode and the Bukkit event. Most handlers first check whether the involved player's name
 * is in the arena game's player list. For those players, world edits, item drops, pickups,
 * inventory clicks, hunger and damage not caused by an entity are cancelled, and leaving the arena
 * is undone. Arrow and iron-sword damage is rescaled, and a hit that would kill is cancelled and
 * handed to the game mode's PlayerDied instead, so the vanilla death never happens.
 */
package de.bellarel.bcbow.game;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.BCBowPermission;
import de.bellarel.bcbow.gamemode.GameMode;

import java.util.ArrayList;

import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.Action;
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
import org.bukkit.util.Vector;

public class GameListener {

    /**
     * Multiplies each component of a shot arrow's velocity by 9 in onEntityShootBow.
     */
    private static final Vector factor = new Vector(9, 9, 9);
    /**
     * Scales arrow damage from game players, so a hit of 10.0 becomes 8.7.
     */
    private static final double damagefactor = 0.87D;
    /**
     * Fixed melee damage for a game player holding an iron sword, whatever the raw hit was.
     */
    private static final double knifedamage = 8.0D;

    public static void onBlockBreak(BCBow plugin, GameMode gm, BlockBreakEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            e.setCancelled(true);
        }
    }

    public static void onBlockPlace(BCBow plugin, GameMode gm, BlockPlaceEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            e.setCancelled(true);
            // Resyncs the client, which has already shown the block as used from the hand.
            e.getPlayer().updateInventory();
        }
    }

    public static void onEntityDamage(BCBow plugin, GameMode gm, EntityDamageEvent e) {
        if ((e.getEntity() instanceof Player)) {
            Player p = (Player) e.getEntity();
            // Only damage that is not from an entity is cancelled here; hits from entities are
            // left to onEntityDamageByEntity.
            if ((gm.getArena().getArenaGame().getPlayers().contains(p.getName())) &&
                    (!(e instanceof EntityDamageByEntityEvent))) {
                e.setCancelled(true);
            }
        }
    }

    /**
     * Branches on the damager: a projectile shot by a game player, a projectile from anyone else,
     * a player in melee, or any other entity. Only game players may hurt game players, and only
     * while the game runs; every other hit on a game player is cancelled.
     */
    public static void onEntityDamageByEntity(BCBow plugin, GameMode gm, EntityDamageByEntityEvent e) {
        if ((e.getDamager() instanceof Projectile)) {
            Projectile pro = (Projectile) e.getDamager();
            if ((pro.getShooter() instanceof Player)) {
                Player shooter = (Player) pro.getShooter();
                if (gm.getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
                    // The scaled value is also set when the target is not a player, so mobs take
                    // the reduced arrow damage too.
                    double damage = e.getDamage() * damagefactor;
                    e.setDamage(damage);
                    if ((e.getEntity() instanceof Player)) {
                        Player defender = (Player) e.getEntity();
                        if ((gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) &&
                                (gm.getArena().getArenaGame().isRunning())) {
                            // Lethal check against the scaled damage, for example health 6.0 with
                            // a raw hit of 8.0: 8.0 × 0.87 = 6.96, and 6.0 − 6.96 < 0, so the hit
                            // counts as a kill.
                            if (defender.getHealth() - damage <= 0.0D) {
                                // The arrow is removed and the damage cancelled so the defender
                                // survives; the game mode then records the kill and decides what
                                // happens to both players.
                                pro.remove();
                                e.setCancelled(true);
                                gm.PlayerDied(defender, shooter);
                            }
                        } else {
                            // Reached when the defender is outside this game or the game is not
                            // running, which stops shots at bystanders and hits during the lobby
                            // phase.
                            e.setCancelled(true);
                        }
                    }
                } else if ((e.getEntity() instanceof Player)) {
                    Player defender = (Player) e.getEntity();
                    if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
            } else if ((e.getEntity() instanceof Player)) {
                Player defender = (Player) e.getEntity();
                if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                    e.setCancelled(true);
                }
            }
        } else if ((e.getDamager() instanceof Player)) {
            Player damager = (Player) e.getDamager();
            if (gm.getArena().getArenaGame().getPlayers().contains(damager.getName())) {
                // Without an iron sword in hand, a game player's melee hit is cancelled whatever
                // the target is.
                if (damager.getItemInHand().getType() == Material.IRON_SWORD) {
                    e.setDamage(knifedamage);
                    if ((e.getEntity() instanceof Player)) {
                        Player defender = (Player) e.getEntity();
                        if ((gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) &&
                                (gm.getArena().getArenaGame().isRunning())) {
                            // Same lethal rule as for arrows, with the fixed 8.0, so any defender
                            // at 8.0 health or less is handed to PlayerDied.
                            if (defender.getHealth() - knifedamage <= 0.0D) {
                                e.setCancelled(true);
                                gm.PlayerDied(defender, damager);
                            }
                        } else {
                            e.setCancelled(true);
                        }
                    }
                } else {
                    e.setCancelled(true);
                }
            } else if ((e.getEntity() instanceof Player)) {
                Player defender = (Player) e.getEntity();
                if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                    e.setCancelled(true);
                }
            }
        } else if ((e.getEntity() instanceof Player)) {
            Player defender = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                e.setCancelled(true);
            }
        }
    }

    public static void onEntityShootBow(BCBow plugin, GameMode gm, EntityShootBowEvent e) {
        if (((e.getProjectile() instanceof Arrow)) && ((e.getEntity() instanceof Player))) {
            Player p = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                if (gm.getArena().getArenaGame().isRunning()) {
                    Arrow a = (Arrow) e.getProjectile();
                    // For example a velocity of (0.5, 0.2, 1.0) becomes (4.5, 1.8, 9.0).
                    a.setVelocity(a.getVelocity().multiply(factor));
                } else {
                    // Game players cannot shoot before the game has started.
                    e.setCancelled(true);
                }
            }
        }
    }

    public static void onFoodLevelChanged(BCBow plugin, GameMode gm, FoodLevelChangeEvent e) {
        if ((e.getEntity() instanceof Player)) {
            Player p = (Player) e.getEntity();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                // Keeps hunger full at 20 instead of only blocking the change.
                p.setFoodLevel(20);
                e.setCancelled(true);
            }
        }
    }

    public static void onInventoryClick(BCBow plugin, GameMode gm, InventoryClickEvent e) {
        if ((e.getWhoClicked() instanceof Player)) {
            Player p = (Player) e.getWhoClicked();
            if (gm.getArena().getArenaGame().getPlayers().contains(p.getName())) {
                e.setCancelled(true);
                p.updateInventory();
            }
        }
    }

    public static void PlayerCommandPreprocess(BCBow plugin, GameMode gm, PlayerCommandPreprocessEvent e) {
        if ((gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) &&
                (!e.getPlayer().hasPermission(BCBowPermission.COMMANDBYPASS.getFullPermissionString()))) {
            // Every slash is stripped and the text lowercased, so "/Bow Leave" becomes "bow
            // leave"; players with the bypass permission skip the whole check.
            String msg = e.getMessage().replace("/", "").toLowerCase();
            ArrayList<String> aCmd = plugin.getAllowedCmds();
            for (String allowedCmd : aCmd) {
                // Prefix match: an allowed entry "bow" admits "bow leave" and any message starting
                // with those letters.
                if (msg.startsWith(allowedCmd.toLowerCase())) {
                    return;
                }
            }
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.COMMAND_DISABLED, e.getPlayer());
            e.setCancelled(true);
        }
    }

    public static void onPlayerDeath(BCBow plugin, GameMode gm, PlayerDeathEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getEntity().getName())) {
            // Drops a game player who dies by other means from the game.
            gm.getArena().getArenaGame().removePlayer(e.getEntity(), "Player died");
        }
    }

    public static void onPlayerDropItem(BCBow plugin, GameMode gm, PlayerDropItemEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            e.setCancelled(true);
        }
    }

    public static void onPlayerInteractEvent(BCBow plugin, GameMode gm, PlayerInteractEvent e) {
        if ((gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) &&
                (e.getMaterial() != Material.BOW)) {
            // A left click with an arrow in hand opens the game info and leaves the event
            // uncancelled; every other interaction by a game player is cancelled.
            if (((e.getAction() == Action.LEFT_CLICK_BLOCK) || (e.getAction() == Action.LEFT_CLICK_AIR)) &&
                    (e.getMaterial() == Material.ARROW)) {
                if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString())) {
                    plugin.getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
                }
            } else {
                e.setCancelled(true);
            }
        }
    }

    public static void onPlayerMoveEvent(BCBow plugin, GameMode gm, PlayerMoveEvent e) {
        // Reacts only when the block X or Z changes, so turning the head or moving vertically
        // inside a block is ignored.
        if (((e.getFrom().getBlockX() != e.getTo().getBlockX()) || (e.getFrom().getBlockZ() != e.getTo().getBlockZ())) &&
                (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName()))) {
            if (gm.getArena().getArenaGame().isRunning()) {
                // While running, a step outside the arena selection is undone by teleporting back
                // to the old position.
                if (!gm.getArena().getArenaSelection().contains(e.getTo())) {
                    e.getPlayer().teleport(e.getFrom());
                    plugin.getMessageHandler().sendInfoMsg(BCBowMessage.NOT_ALLOWED_TO_LEAVE_ARENA, e.getPlayer());
                }
            } else {
                // Before the game runs, every horizontal block change is undone, which keeps
                // waiting players in place.
                e.getPlayer().teleport(e.getFrom());
            }
        }
    }

    public static void onPlayerPickUpItem(BCBow plugin, GameMode gm, PlayerPickupItemEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            e.setCancelled(true);
        }
    }

    public static void onPlayerQuit(BCBow plugin, GameMode gm, PlayerQuitEvent e) {
        if (gm.getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            gm.getArena().getArenaGame().removePlayer(e.getPlayer(), "Disconnected");
        }
    }

    public static void onProjectileHitEvent(BCBow plugin, GameMode gm, ProjectileHitEvent e) {
        if (((e.getEntity() instanceof Arrow)) &&
                ((e.getEntity().getShooter() instanceof Player)) &&
                (gm.getArena().getArenaGame().getPlayers().contains(((Player) e.getEntity().getShooter()).getName()))) {
            // getNearbyEntities excludes the arrow itself, so the arrow is removed when at most
            // one other entity overlaps its box and stays when two or more do.
            if (e.getEntity().getNearbyEntities(0.0D, 0.0D, 0.0D).size() <= 1) {
                e.getEntity().remove();
            }
        }
    }

    public static Vector getVectorFactor() {
        return factor;
    }

    public static double getDamageFactor() {
        return damagefactor;
    }

    public static double getKnifeDamage() {
        return knifedamage;
    }
}
