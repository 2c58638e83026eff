/*
 * Stand-in for the Minecraft server (Bukkit 1.8) that runs bcBow: one world, the
 * players that ever joined (their names kept in players.txt), the plug-ins, the
 * scheduler and the scoreboards, in a folder of its own. What players and the console
 * are sent is printed, colours stripped.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Bukkit's Server is an interface; this stub is a class with extra members, such as join and
 * print, that Bukkit's Server lacks.
 */
public class Server {

    private final File folder;
    private final PrintStream out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<UUID, String> knownNames = new LinkedHashMap<>();

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        try {
            if (getKnownFile().isFile()) {
                for (String name : Files.readAllLines(getKnownFile().toPath(), StandardCharsets.UTF_8)) {
                    knownNames.put(Player.offlineUUID(name), name);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File getKnownFile() {
        return new File(folder, "players.txt");
    }

    public synchronized void print(String line) {
        out.println(ChatColor.stripColor(line));
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public Logger getLogger() {
        return Logger.getLogger("Minecraft");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return Collections.singletonList(world);
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    /** A player joins: known players come back as they left, new ones are made. */
    public Player join(String name, boolean op) {
        Player p = players.get(name.toLowerCase());
        if (p == null) {
            p = new Player(this, name, op, world.getSpawnLocation());
            players.put(name.toLowerCase(), p);
        }
        p.setOnline(true);
        if (knownNames.put(p.getUniqueId(), p.getName()) == null) {
            try {
                folder.mkdirs();
                Files.write(getKnownFile().toPath(), Collections.singletonList(p.getName()), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }

    /** @return the online player of that name, or null */
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name matches here; Bukkit's getPlayer also matches a
        // name by its beginning.
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public Collection<Player> getOnlinePlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : players.values()) {
            if (p.isOnline()) {
                list.add(p);
            }
        }
        return list;
    }

    public OfflinePlayer getOfflinePlayer(final String name) {
        Player p = players.get(name.toLowerCase());
        // An unknown name always gets Player.offlineUUID here, with no account lookup such as
        // Bukkit may make on an online-mode server.
        return p != null ? p : getOfflinePlayer(name, Player.offlineUUID(name));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : players.values()) {
            if (p.getUniqueId().equals(uuid)) {
                return p;
            }
        }
        return getOfflinePlayer(knownNames.get(uuid), uuid);
    }

    private OfflinePlayer getOfflinePlayer(final String name, final UUID uuid) {
        return new OfflinePlayer() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public UUID getUniqueId() {
                return uuid;
            }

            @Override
            public boolean isOnline() {
                return false;
            }

            @Override
            public Player getPlayer() {
                return null;
            }
        };
    }

    /** Runs a command line (without "/") as the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] split = commandLine.trim().split(" +");
        PluginCommand cmd = pluginManager.getCommand(split[0]);
        if (cmd == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[split.length - 1];
        System.arraycopy(split, 1, args, 0, args.length);
        return cmd.execute(sender, split[0], args);
    }
}
