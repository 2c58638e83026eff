/*
 * Stand-in for an arrow of the Minecraft server (Bukkit 1.8).
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class Arrow extends Projectile {

    public Arrow(Server server, Location location, Entity shooter) {
        super(server, location, shooter);
    }
}
