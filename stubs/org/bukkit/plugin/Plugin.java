/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) plug-in.
 */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Declares far fewer methods than Bukkit's Plugin interface.
 */
public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    Server getServer();

    File getDataFolder();

    FileConfiguration getConfig();

    Logger getLogger();

    boolean isEnabled();

    void onEnable();

    void onDisable();
}
