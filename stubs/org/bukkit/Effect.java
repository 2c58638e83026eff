/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) visual effects; the stand-in shows none.
 */
package org.bukkit;

public enum Effect {
    SMOKE
}
