/*
 * Stand-in for the bcSignWalls plug-in, which is not to be had here: plug-ins register
 * a controller of their walls; "/signwall pluginload CONTROLLER WALL [arg]" puts the
 * controller's wall on a wall of signs (4 columns x 3 rows) at the player's block
 * position, columns along +x, rows downwards; a left click on one of its signs runs
 * that sign's commands as the player.
 */
package de.bellarel.bcsignwalls;

import de.bellarel.bcsignwalls.api.SignWallController;
import de.bellarel.bcsignwalls.wall.BcWallSign;
import de.bellarel.bcsignwalls.wall.SignWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class BCSignWallsPlugin extends JavaPlugin implements CommandExecutor, Listener {

    public static final int WIDTH = 4;
    public static final int HEIGHT = 3;

    private final HashMap<String, SignWallController> controllers = new HashMap<>();
    private final List<SignWall> walls = new ArrayList<>();

    @Override
    public void onEnable() {
        getCommand("signwall").setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
    }

    public void registerPluginController(String name, SignWallController controller) {
        controllers.put(name.toLowerCase(), controller);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || args.length > 4 || !args[0].equalsIgnoreCase("pluginload")) {
            return false;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage("Only a player can put up a sign wall.");
            return true;
        }
        SignWallController controller = controllers.get(args[1].toLowerCase());
        if (controller == null) {
            sender.sendMessage("Unknown sign wall controller: " + args[1]);
            return true;
        }
        SignWall wall = controller.getWall(args[2], args.length == 4 ? args[3] : null);
        if (wall == null) {
            sender.sendMessage("Unknown sign wall of " + args[1] + ": " + args[2] + (args.length == 4 ? " " + args[3] : ""));
            return true;
        }
        Block topLeft = ((Player) sender).getLocation().getBlock();
        if (!walls.contains(wall)) {
            walls.add(wall);
        }
        wall.show(getServer(), topLeft, WIDTH, HEIGHT);
        sender.sendMessage("Sign wall " + args[2] + " of " + args[1] + " put up at " + topLeft.getX() + " " + topLeft.getY()
                + " " + topLeft.getZ() + " (" + WIDTH + "x" + HEIGHT + " signs)");
        return true;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        if (e.getAction() != Action.LEFT_CLICK_BLOCK || e.getClickedBlock() == null) {
            return;
        }
        for (SignWall w : walls) {
            BcWallSign sign = w.getSign(e.getClickedBlock());
            if (sign != null) {
                e.setCancelled(true);
                if (sign.getCommands() != null) {
                    for (String cmd : new ArrayList<>(sign.getCommands())) {
                        getServer().dispatchCommand(e.getPlayer(), cmd);
                    }
                }
                return;
            }
        }
    }
}
