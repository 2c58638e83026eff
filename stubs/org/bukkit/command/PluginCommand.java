/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) plug-in command from plugin.yml,
 * served by the executor its plug-in sets.
 */
package org.bukkit.command;


import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final Plugin plugin;
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name);
        this.usage = usage;
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled plug-in gets a message here; Bukkit throws and also checks permission first.
        if (executor == null || !plugin.isEnabled()) {
            sender.sendMessage("Unknown command: " + label);
        } else if (!executor.onCommand(sender, this, label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }
}
