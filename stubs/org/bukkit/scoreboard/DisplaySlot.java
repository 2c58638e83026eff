/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) scoreboard display slots.
 */
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
