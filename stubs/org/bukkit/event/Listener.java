/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event listener.
 */
package org.bukkit.event;

public interface Listener {
}
