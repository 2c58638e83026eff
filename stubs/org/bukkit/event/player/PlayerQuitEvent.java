/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event: a player leaves the server.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
