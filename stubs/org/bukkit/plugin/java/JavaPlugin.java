/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) Java plug-in base class: its
 * description, data folder plugins/<name>/, config.yml over the jar's defaults,
 * resources beside its plugin.yml on the class path, and its commands.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private PluginDescriptionFile description;
    private String resourceBase;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;
    private Logger logger;

    /** Called by the server when it loads the plug-in. */
    public final void init(Server server, PluginDescriptionFile description, String resourceBase) {
        this.server = server;
        this.description = description;
        this.resourceBase = resourceBase;
        this.dataFolder = new File(server.getPluginsFolder(), description.getName());
        // A plain logger named after the plug-in; Bukkit's plug-in logger also puts the plug-in
        // name in brackets before each message.
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(resourceBase + name);
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) {
            FileConfiguration defaults = new FileConfiguration(FileConfiguration.read(getResource("config.yml")), null);
            File file = new File(dataFolder, "config.yml");
            try (InputStream in = file.exists() ? new FileInputStream(file) : null) {
                config = new FileConfiguration(FileConfiguration.read(in), defaults);
            } catch (IOException e) {
                logger.warning("Could not read " + file + ": " + e.getMessage());
                config = defaults;
            }
        }
        return config;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = getResource("config.yml")) {
            // With no config.yml resource nothing happens here; Bukkit throws
            // IllegalArgumentException when the jar holds none.
            if (!file.exists() && in != null) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            logger.warning("Could not save " + file + ": " + e.getMessage());
        }
    }

    public PluginCommand getCommand(String name) {
        PluginCommand cmd = server.getPluginManager().getCommand(name);
        return cmd != null && cmd.getPlugin() == this ? cmd : null;
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }
}
