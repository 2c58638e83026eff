/*
 * Stand-in for an entity of the Minecraft server (Bukkit 1.8): where it is, how fast it flies.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {

    protected final Server server;
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public Entity(Server server, Location location) {
        this.server = server;
        this.location = location;
    }

    public Server getServer() {
        return server;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location l) {
        location = l.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector v) {
        velocity = v;
    }

    /** The stand-in keeps no entities but the players: nothing to remove. */
    public void remove() {
    }

    /** @return the online players within the given distances of this entity, along each axis */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> list = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) {
            Location l = p.getLocation();
            if (p != this && l.getWorld() == getWorld() && Math.abs(l.getX() - location.getX()) <= x
                    && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) {
                list.add(p);
            }
        }
        return list;
    }
}
