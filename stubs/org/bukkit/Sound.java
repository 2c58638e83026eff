/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) sounds; the stand-in plays none.
 */
package org.bukkit;

public enum Sound {
    NOTE_PLING, FIRE_IGNITE
}
