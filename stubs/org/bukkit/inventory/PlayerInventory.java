/*
 * Stand-in for a player's inventory in the Minecraft server (Bukkit 1.8): 36 slots,
 * the armour (boots, leggings, chestplate, helmet) and the held hotbar slot.
 */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack[] contents = new ItemStack[36];
    private ItemStack[] armor = new ItemStack[4];
    private int held;

    private static ItemStack[] copy(ItemStack[] items, int size) {
        ItemStack[] copy = new ItemStack[size];
        for (int i = 0; items != null && i < size && i < items.length; i++) {
            copy[i] = items[i] == null ? null : items[i].clone();
        }
        return copy;
    }

    public ItemStack[] getContents() {
        return copy(contents, 36);
    }

    public void setContents(ItemStack[] items) {
        // A longer array is cut to 36 slots here; Bukkit throws IllegalArgumentException when
        // given more items than slots.
        contents = copy(items, 36);
    }

    public ItemStack[] getArmorContents() {
        return copy(armor, 4);
    }

    public void setArmorContents(ItemStack[] items) {
        armor = copy(items, 4);
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null ? null : item.clone();
    }

    public void clear() {
        contents = new ItemStack[36];
        armor = new ItemStack[4];
    }

    /** @return what did not fit, by argument index */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int amount = items[i].getAmount();
            int max = items[i].getType().getMaxStackSize();
            for (int slot = 0; slot < 36 && amount > 0; slot++) {
                ItemStack is = contents[slot];
                if (is != null && is.isSimilar(items[i]) && is.getAmount() < max) {
                    int add = Math.min(amount, max - is.getAmount());
                    is.setAmount(is.getAmount() + add);
                    amount -= add;
                }
            }
            for (int slot = 0; slot < 36 && amount > 0; slot++) {
                if (contents[slot] == null) {
                    contents[slot] = items[i].clone();
                    contents[slot].setAmount(Math.min(amount, max));
                    amount -= contents[slot].getAmount();
                }
            }
            if (amount > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    public boolean contains(ItemStack item) {
        for (ItemStack is : contents) {
            if (item.equals(is)) {
                return true;
            }
        }
        return false;
    }

    public boolean contains(Material type, int amount) {
        int count = 0;
        for (ItemStack is : contents) {
            if (is != null && is.getType() == type) {
                count += is.getAmount();
            }
        }
        return count >= amount;
    }

    public ItemStack getHelmet() {
        return armor[3];
    }

    public void setHelmet(ItemStack item) {
        armor[3] = item == null ? null : item.clone();
    }

    /**
     * This setter and those for leggings and boots throw NullPointerException on null here, while
     * in Bukkit null empties the slot; setHelmet here accepts null.
     */
    public void setChestplate(ItemStack item) {
        armor[2] = item.clone();
    }

    public void setLeggings(ItemStack item) {
        armor[1] = item.clone();
    }

    public void setBoots(ItemStack item) {
        armor[0] = item.clone();
    }

    public int getHeldItemSlot() {
        return held;
    }

    public void setHeldItemSlot(int slot) {
        // Takes any number here, while Bukkit throws IllegalArgumentException outside 0 to 8; a
        // value outside 0 to 35 makes getItemInHand throw ArrayIndexOutOfBoundsException.
        held = slot;
    }

    /** @return the held item, air when the slot is empty */
    public ItemStack getItemInHand() {
        return contents[held] == null ? new ItemStack(Material.AIR, 0) : contents[held];
    }
}
