/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) item stack: type, amount, data
 * value, meta and enchantments.
 */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount;
    private final short durability;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public ItemMeta getItemMeta() {
        // Gives an empty meta even for air here; Bukkit gives null for air.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    public void addEnchantment(Enchantment e, int level) {
        // Takes any enchantment at any level here; Bukkit throws IllegalArgumentException when the
        // level is out of range or the enchantment cannot go on this item.
        enchantments.put(e, level);
    }

    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && o.durability == durability
                && getItemMeta().equals(o.getItemMeta()) && enchantments.equals(o.enchantments);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && ((ItemStack) o).amount == amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, durability, amount);
    }

    @Override
    public ItemStack clone() {
        ItemStack is = new ItemStack(type, amount, durability);
        is.setItemMeta(meta);
        is.enchantments.putAll(enchantments);
        return is;
    }

    @Override
    public String toString() {
        return type + (durability != 0 ? ":" + durability : "") + " x" + amount
                + (meta != null && meta.getDisplayName() != null ? " '" + meta.getDisplayName() + "'" : "")
                + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
