/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event: a player drops the held item.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerDropItemEvent extends PlayerEvent {

    public PlayerDropItemEvent(Player player) {
        super(player);
    }
}
