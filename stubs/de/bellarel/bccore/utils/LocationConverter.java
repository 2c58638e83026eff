/*
 * Stand-in for bcCore's location converter (bcCore is not to be had here): a
 * location as the text "world;x;y;z;yaw;pitch" and back.
 */
package de.bellarel.bccore.utils;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class LocationConverter {

    private LocationConverter() {
    }

    public static String getString(Location l) {
        return l.getWorld().getName() + ";" + l.getX() + ";" + l.getY() + ";" + l.getZ() + ";" + l.getYaw() + ";" + l.getPitch();
    }

    /** @return the location, or null when the text is no location or its world is unknown */
    public static Location getLocation(String s, Plugin plugin) {
        String[] p = s == null ? new String[0] : s.split(";");
        World w = p.length == 6 ? plugin.getServer().getWorld(p[0]) : null;
        if (w == null) {
            return null;
        }
        try {
            return new Location(w, Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]),
                    Float.parseFloat(p[4]), Float.parseFloat(p[5]));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
