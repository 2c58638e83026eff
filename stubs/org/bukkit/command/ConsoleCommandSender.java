/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) console: it may do everything;
 * what it is sent is printed as "[to console] text".
 */
package org.bukkit.command;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[to console] " + message);
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }

    @Override
    public Server getServer() {
        return server;
    }
}
