/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) bow shot.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, it holds no bow item or force.
 */
public class EntityShootBowEvent extends Event {

    private final Entity entity;
    private final Entity projectile;

    public EntityShootBowEvent(Entity entity, Entity projectile) {
        this.entity = entity;
        this.projectile = projectile;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity getProjectile() {
        return projectile;
    }
}
