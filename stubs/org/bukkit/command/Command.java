/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) command: a name with aliases.
 */
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private final List<String> aliases;

    public Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }
}
