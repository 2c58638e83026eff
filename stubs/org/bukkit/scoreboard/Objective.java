/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) scoreboard objective: a titled
 * list of entries with scores, shown in a display slot.
 */
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Objective {

    private final Scoreboard scoreboard;
    private final String name;
    private String displayName;
    final Map<String, Integer> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = name;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        scoreboard.setDisplay(slot, this);
    }

    public Score getScore(String entry) {
        return new Score(this, entry);
    }

    /** @return the entries that have a score, highest first */
    public List<Score> getScores() {
        List<Score> list = new ArrayList<>();
        for (String entry : scores.keySet()) {
            list.add(getScore(entry));
        }
        list.sort((a, b) -> b.getScore() - a.getScore());
        return list;
    }
}
