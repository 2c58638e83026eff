/*
 * Stand-in for bcCore's command executor (bcCore is not to be had here):
 * "/HEAD NAME args" finds the command by its name, checks the sender's permissions,
 * that a player-only command comes from a player and the argument count, then hands
 * on the arguments after NAME; "/HEAD" alone lists what the sender may use.
 */
package de.bellarel.bccore.command;

import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.message.CoreMessage;
import de.bellarel.bccore.permission.BCPermission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BCCommandExecutor implements CommandExecutor {

    protected final BCCorePlugin plugin;
    private final List<BCCommand> commands = new ArrayList<>();

    public BCCommandExecutor(BCCorePlugin plugin, BCCommand[]... groups) {
        this.plugin = plugin;
        for (BCCommand[] group : groups) {
            commands.addAll(Arrays.asList(group));
        }
    }

    /**
     * Runs a command whose checks passed.
     *
     * @return false to answer the correct usage
     */
    public abstract boolean onBCCommand(CommandSender cs, BCCommand cmd, String[] args);

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            plugin.getMessageHandler().sendInfoMsg(CoreMessage.AVAILABLE_COMMANDS, sender);
            for (BCCommand c : commands) {
                if (isHead(c, label) && mayUse(sender, c)) {
                    sender.sendMessage(ChatColor.GOLD + c.getCommandHelp() + ChatColor.AQUA + " - "
                            + plugin.getMessageHandler().getTextValue(c.getHelpMessage()));
                }
            }
            return true;
        }
        BCCommand cmd = null;
        for (BCCommand c : commands) {
            if (isHead(c, label) && c.getName().equalsIgnoreCase(args[0])) {
                cmd = c;
                break;
            }
        }
        if (cmd == null) {
            plugin.getMessageHandler().sendErrorMsg(CoreMessage.UNKNOWN_COMMAND, sender, "/" + label);
        } else if (!hasPermissions(sender, cmd)) {
            plugin.getMessageHandler().sendErrorMsg(CoreMessage.NO_PERMISSION, sender);
        } else if (cmd.isMustBePlayer() && !(sender instanceof Player)) {
            plugin.getMessageHandler().sendErrorMsg(CoreMessage.MUST_BE_EXECUTED_AS_PLAYER, sender);
        } else {
            String[] rest = Arrays.copyOfRange(args, 1, args.length);
            if (rest.length < cmd.getMinArgs() || rest.length > cmd.getMaxArgs() || !onBCCommand(sender, cmd, rest)) {
                plugin.getMessageHandler().sendErrorMsg(CoreMessage.CORRECT_USAGE, sender, cmd.getCommandHelp());
            }
        }
        return true;
    }

    private static boolean isHead(BCCommand c, String label) {
        return Arrays.asList(c.getHeadCommands()).contains(label.toLowerCase());
    }

    private static boolean hasPermissions(CommandSender sender, BCCommand c) {
        for (BCPermission p : c.getRequiredPermissions()) {
            if (!sender.hasPermission(p.getFullPermissionString())) {
                return false;
            }
        }
        return true;
    }

    private static boolean mayUse(CommandSender sender, BCCommand c) {
        return hasPermissions(sender, c) && (sender instanceof Player || !c.isMustBePlayer());
    }
}
