/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) click into an inventory window.
 */
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {

    private final Entity whoClicked;

    public InventoryClickEvent(Entity whoClicked) {
        this.whoClicked = whoClicked;
    }

    /**
     * Returns Entity here; Bukkit returns HumanEntity.
     */
    public Entity getWhoClicked() {
        return whoClicked;
    }
}
