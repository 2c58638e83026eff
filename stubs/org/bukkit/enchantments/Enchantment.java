/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) enchantments that bcBow names.
 */
package org.bukkit.enchantments;

public enum Enchantment {
    ARROW_INFINITE, DURABILITY
}
