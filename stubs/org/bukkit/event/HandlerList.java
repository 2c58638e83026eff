/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) handler list.
 */
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getServer().getPluginManager().unregisterAll(listener);
    }
}
