/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event: a player joins the server.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {

    public PlayerJoinEvent(Player player) {
        super(player);
    }
}
