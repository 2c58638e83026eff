/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) scoreboard: objectives and the
 * one shown in each display slot.
 */
package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Criteria is dropped here, unlike Bukkit, which keeps it and rejects names over 16 characters.
 */
public class Scoreboard {

    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    private final Map<DisplaySlot, Objective> display = new EnumMap<>(DisplaySlot.class);

    public Objective registerNewObjective(String name, String criteria) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        Objective o = new Objective(this, name);
        objectives.put(name, o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        return display.get(slot);
    }

    void setDisplay(DisplaySlot slot, Objective o) {
        display.put(slot, o);
    }

    public void resetScores(String entry) {
        for (Objective o : objectives.values()) {
            o.scores.remove(entry);
        }
    }
}
