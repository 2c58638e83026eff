/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event: a player typed a command
 * (the message starts with "/"); it runs only when not cancelled.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
