/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) item meta: the display name.
 */
package org.bukkit.inventory.meta;

import java.util.Objects;

/**
 * Unlike Bukkit's interface, a class whose equality compares only the display name.
 */
public class ItemMeta {

    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta m = new ItemMeta();
        m.displayName = displayName;
        return m;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta && Objects.equals(((ItemMeta) o).displayName, displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(displayName);
    }
}
