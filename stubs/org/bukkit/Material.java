/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) materials: the ones bcBow and
 * the stand-ins name, with their stack size and whether they are blocks.
 */
package org.bukkit;

public enum Material {

    AIR(64, true), STONE(64, true), WOOL(64, true), WALL_SIGN(16, true),
    BOW(1, false), ARROW(64, false), IRON_SWORD(1, false), DIAMOND_SWORD(1, false),
    SKULL_ITEM(64, false), DIAMOND_CHESTPLATE(1, false), DIAMOND_LEGGINGS(1, false), DIAMOND_BOOTS(1, false);

    private final int maxStackSize;
    private final boolean block;

    private Material(int maxStackSize, boolean block) {
        this.maxStackSize = maxStackSize;
        this.block = block;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }
}
