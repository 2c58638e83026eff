/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) score of an entry in an objective.
 */
package org.bukkit.scoreboard;

public class Score {

    private final Objective objective;
    private final String entry;

    Score(Objective objective, String entry) {
        this.objective = objective;
        this.entry = entry;
    }

    public String getEntry() {
        return entry;
    }

    public int getScore() {
        Integer s = objective.scores.get(entry);
        return s == null ? 0 : s;
    }

    public void setScore(int score) {
        objective.scores.put(entry, score);
    }
}
