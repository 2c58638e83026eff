/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) scheduled task.
 */
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
