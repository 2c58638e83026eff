/*
 * Stand-in for the Bukkit API of the Minecraft server (1.8), which is not to be
 * had here: the static access to the one running server.
 */
package org.bukkit;

import org.bukkit.plugin.PluginManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server s) {
        server = s;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }
}
