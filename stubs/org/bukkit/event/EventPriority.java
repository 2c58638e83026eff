/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event priorities, called lowest first.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
