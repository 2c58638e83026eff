/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) potion effect types that bcBow names.
 */
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, JUMP
}
