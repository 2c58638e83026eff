/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) player game modes.
 */
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
