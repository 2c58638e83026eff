/*
 * Stand-in for a projectile of the Minecraft server (Bukkit 1.8), shot by an entity.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class Projectile extends Entity {

    private final Entity shooter;

    public Projectile(Server server, Location location, Entity shooter) {
        super(server, location);
        this.shooter = shooter;
    }

    /**
     * In Bukkit 1.8 the shooter comes back as a ProjectileSource, not an Entity.
     */
    public Entity getShooter() {
        return shooter;
    }
}
