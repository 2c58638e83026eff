/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) command: a name.
 */
package org.bukkit.command;

/**
 * Bukkit's Command is abstract and runs itself; this one only holds a name.
 */
public class Command {

    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
