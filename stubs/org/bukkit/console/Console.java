/*
 * Stand-in for the Minecraft server's console, the program's start: it builds the
 * server in a folder (default "server"), installs the stand-in plug-ins and bcBow
 * from their plugin.yml on the class path, enables them, and then takes lines from
 * standard input until "stop" or the end of input:
 *
 *   join NAME [op] | quit NAME          a player joins at the world spawn / leaves
 *   NAME: /bow ...  | /bow ...          a player / the console types a command
 *   tp NAME x y z   | move NAME x y z   put a player there / the player walks there
 *   sel NAME x1 y1 z1 x2 y2 z2          the player's WorldEdit cuboid selection
 *   hold NAME SLOT                      the player holds inventory slot SLOT (0-8)
 *   click NAME x y z | click NAME air   left click on a block / the air
 *   shoot NAME TARGET | hit NAME TARGET bow shot / melee with the held item
 *   break NAME x y z                    the player breaks a block
 *   place NAME x y z ax ay az           the player places the held item against block ax ay az
 *   drop NAME                           the player drops the held item
 *   block x y z | look NAME             print a block / a player's state and sidebar
 *   wait SECONDS                        the server runs that many seconds of ticks
 *   stop                                disable the plug-ins and end
 */
package org.bukkit.console;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;

public class Console {

    /** The plug-ins the server installs, by their plugin.yml on the class path. */
    static final String[] PLUGINS = {"de/bellarel/bccore/plugin.yml", "com/sk89q/worldedit/plugin.yml",
        "de/bellarel/bcsignwalls/plugin.yml", "sqlibrary/plugin.yml", "plugin.yml"};

    private final Server server;
    private boolean stopped;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new Server(new File(args.length > 0 ? args[0] : "server"), System.out));
        console.start();
        System.out.println("* server started; type stop to end");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!console.stopped && (line = in.readLine()) != null) {
            console.exec(line);
        }
        console.exec("stop");
    }

    /** Installs and enables the plug-ins. */
    public void start() throws ReflectiveOperationException {
        for (String p : PLUGINS) {
            server.getPluginManager().loadPlugin(p);
        }
        server.getPluginManager().enablePlugins();
    }

    public Server getServer() {
        return server;
    }

    /** Does what one line says; asynchronous tasks have ended when it returns. */
    public void exec(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#") || stopped) {
            return;
        }
        try {
            run(line);
        } catch (RuntimeException e) {
            server.print("* " + line + ": " + e);
        }
        server.getScheduler().await();
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        String[] a = line.split(" +");
        if (a[0].endsWith(":") && a.length > 1) {
            Player p = player(a[0].substring(0, a[0].length() - 1));
            String cmd = line.substring(line.indexOf(':') + 1).trim();
            if (call(new PlayerCommandPreprocessEvent(p, cmd))) {
                server.dispatchCommand(p, cmd.startsWith("/") ? cmd.substring(1) : cmd);
            }
            return;
        }
        World w = server.getWorlds().get(0);
        switch (a[0] + " " + a.length) {
            case "join 2":
            case "join 3":
                if (server.getPlayer(a[1]) != null) {
                    server.print("* " + a[1] + " is online already");
                    break;
                }
                Player joined = server.join(a[1], a.length == 3 && a[2].equals("op"));
                joined.teleport(w.getSpawnLocation());
                server.print("* " + joined.getName() + " joined the game");
                call(new PlayerJoinEvent(joined));
                break;
            case "quit 2":
                Player quit = player(a[1]);
                call(new PlayerQuitEvent(quit));
                quit.setOnline(false);
                server.print("* " + quit.getName() + " left the game");
                break;
            case "tp 5":
                player(a[1]).teleport(location(a, 2));
                break;
            case "move 5":
                move(player(a[1]), location(a, 2));
                break;
            case "sel 8":
                ((WorldEditPlugin) server.getPluginManager().getPlugin("WorldEdit")).setSelection(player(a[1]),
                        new CuboidSelection(w, location(a, 2), location(a, 5)));
                break;
            case "hold 3":
                player(a[1]).getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
                break;
            case "click 3":
                call(new PlayerInteractEvent(player(a[1]), Action.LEFT_CLICK_AIR, player(a[1]).getItemInHand(), null));
                break;
            case "click 5":
                call(new PlayerInteractEvent(player(a[1]), Action.LEFT_CLICK_BLOCK, player(a[1]).getItemInHand(), location(a, 2).getBlock()));
                break;
            case "shoot 3":
                shoot(player(a[1]), player(a[2]));
                break;
            case "hit 3":
                Player damager = player(a[1]);
                Material m = damager.getItemInHand().getType();
                damage(damager, player(a[2]), m == Material.IRON_SWORD ? 6 : m == Material.DIAMOND_SWORD ? 7 : 1);
                break;
            case "break 5":
                Block broken = location(a, 2).getBlock();
                if (call(new BlockBreakEvent(broken, player(a[1])))) {
                    broken.setType(Material.AIR);
                }
                printBlock(broken);
                break;
            case "place 8":
                place(player(a[1]), location(a, 2).getBlock(), location(a, 5).getBlock());
                break;
            case "drop 2":
                Player dropper = player(a[1]);
                ItemStack held = dropper.getItemInHand();
                if (held.getType() == Material.AIR || !call(new PlayerDropItemEvent(dropper))) {
                    server.print("* " + dropper.getName() + " dropped nothing");
                } else {
                    take(dropper, held);
                    server.print("* " + dropper.getName() + " dropped " + held.getType());
                }
                break;
            case "block 4":
                printBlock(location(a, 1).getBlock());
                break;
            case "look 2":
                look(player(a[1]));
                break;
            case "wait 2":
                for (int i = Integer.parseInt(a[1]) * 20; i > 0; i--) {
                    server.getScheduler().tick();
                }
                break;
            case "stop 1":
                server.getPluginManager().disablePlugins();
                server.getScheduler().await();
                stopped = true;
                server.print("* server stopped");
                break;
            default:
                server.print("* unknown line: " + line + " (see the top of org/bukkit/console/Console.java)");
        }
    }

    /** @return true when no handler cancelled the event */
    private boolean call(Event e) {
        server.getPluginManager().callEvent(e);
        return !e.isCancelled();
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    private Location location(String[] a, int from) {
        return new Location(server.getWorlds().get(0), Double.parseDouble(a[from]), Double.parseDouble(a[from + 1]),
                Double.parseDouble(a[from + 2]));
    }

    private void move(Player p, Location to) {
        int teleports = p.getTeleports();
        if (call(new PlayerMoveEvent(p, p.getLocation(), to)) && p.getTeleports() == teleports) {
            p.teleport(to);
        }
        Location l = p.getLocation();
        server.print("* " + p.getName() + " is at " + l.getX() + " " + l.getY() + " " + l.getZ());
    }

    private void shoot(Player shooter, Player target) {
        if (shooter.getItemInHand().getType() != Material.BOW) {
            server.print("* " + shooter.getName() + " holds no bow");
            return;
        }
        Arrow arrow = new Arrow(server, shooter.getLocation(), shooter);
        if (!call(new EntityShootBowEvent(shooter, arrow))) {
            server.print("* the shot was cancelled");
            return;
        }
        arrow.teleport(target.getLocation());
        damage(arrow, target, 9);
        call(new ProjectileHitEvent(arrow));
    }

    /** Deals damage that no handler cancelled; a player at health 0 dies and respawns. */
    private void damage(Entity damager, Player target, double damage) {
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(damager, target, damage);
        if (!call(e)) {
            server.print("* the hit on " + target.getName() + " was cancelled (health " + target.getHealth() + ")");
            return;
        }
        target.setHealth(Math.max(0, target.getHealth() - e.getDamage()));
        server.print("* " + target.getName() + " took " + e.getDamage() + " damage (health " + target.getHealth() + ")");
        if (target.getHealth() == 0) {
            int teleports = target.getTeleports();
            call(new PlayerDeathEvent(target));
            target.setHealth(20);
            if (target.getTeleports() == teleports) {
                target.teleport(target.getWorld().getSpawnLocation());
            }
            server.print("* " + target.getName() + " died and respawned");
        }
    }

    private void place(Player p, Block block, Block against) {
        ItemStack held = p.getItemInHand();
        if (held.getType() == Material.AIR) {
            server.print("* " + p.getName() + " holds nothing to place");
            return;
        }
        if (call(new BlockPlaceEvent(block, against, held, p))) {
            block.setType(held.getType());
            block.setData((byte) held.getDurability());
            take(p, held);
        }
        printBlock(block);
    }

    private void take(Player p, ItemStack held) {
        held.setAmount(held.getAmount() - 1);
        if (held.getAmount() <= 0) {
            p.getInventory().setItem(p.getInventory().getHeldItemSlot(), null);
        }
    }

    private void printBlock(Block b) {
        server.print("* block " + b.getX() + " " + b.getY() + " " + b.getZ() + ": " + b.getType() + ":" + b.getData());
    }

    private void look(Player p) {
        Location l = p.getLocation();
        server.print("* " + p.getName() + " at " + l.getX() + " " + l.getY() + " " + l.getZ() + ", health " + p.getHealth()
                + ", food " + p.getFoodLevel() + ", level " + p.getLevel() + ", exp " + p.getExp() + ", " + p.getGameMode()
                + ", effects " + p.getActivePotionEffects());
        for (int i = 0; i < 36; i++) {
            if (p.getInventory().getItem(i) != null) {
                server.print("*   slot " + i + ": " + p.getInventory().getItem(i)
                        + (i == p.getInventory().getHeldItemSlot() ? " (held)" : ""));
            }
        }
        String[] armor = {"boots", "leggings", "chestplate", "helmet"};
        ItemStack[] worn = p.getInventory().getArmorContents();
        for (int i = 0; i < 4; i++) {
            if (worn[i] != null) {
                server.print("*   " + armor[i] + ": " + worn[i]);
            }
        }
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (o != null) {
            server.print("*   sidebar: " + o.getDisplayName());
            for (Score s : o.getScores()) {
                server.print("*     " + s.getEntry() + ": " + s.getScore());
            }
        }
    }
}
