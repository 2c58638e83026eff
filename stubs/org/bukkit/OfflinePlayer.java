/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) offline player: a player known by name and UUID.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Player getPlayer();
}
