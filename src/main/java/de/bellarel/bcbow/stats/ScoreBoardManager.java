package de.bellarel.bcbow.stats;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.gamemode.GameMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Keeps the sidebar of each game: the mode and the time left as its title, the
 * goal and the score of each player or team as its lines
 */
public class ScoreBoardManager {

    private final BCBow plugin;
    /* scores of the players who left a game, given back when they join it again; kept while the board is */
    private final WeakHashMap<Scoreboard, HashMap<String, Integer>> leftScores;

    public ScoreBoardManager(BCBow plugin) {
        this.plugin = plugin;
        this.leftScores = new WeakHashMap<>();
    }

    public Scoreboard newScoreboard(GameMode gm, String time, int goal, ArrayList<String> entries) {
        return newScoreboard(gm, time, goal, entries, BCBowMessage.KILLS_TO_WIN);
    }

    /**
     * @param goalText the text of the goal line, null for none
     */
    public Scoreboard newScoreboard(GameMode gm, String time, int goal, ArrayList<String> entries, BCBowMessage goalText) {
        Scoreboard sb = plugin.getServer().getScoreboardManager().getNewScoreboard();
        Objective o = sb.registerNewObjective("bcbow", "dummy");
        o.setDisplaySlot(DisplaySlot.SIDEBAR);
        if (goalText != null) {
            o.getScore(ChatColor.GOLD + plugin.getMessageHandler().getTextValue(goalText)).setScore(goal);
        }
        for (String entry : entries) {
            o.getScore(entry).setScore(0);
        }
        updateTime(sb, gm, time);
        leftScores.put(sb, new HashMap<String, Integer>());
        return sb;
    }

    public void updateTime(Scoreboard sb, GameMode gm, String time) {
        if (sb != null) {
            sb.getObjective(DisplaySlot.SIDEBAR).setDisplayName(ChatColor.GOLD + gm.getFullName() + " " + ChatColor.AQUA + time);
        }
    }

    public void addPlayer(Scoreboard sb, OfflinePlayer p) {
        sb.getObjective(DisplaySlot.SIDEBAR).getScore(p.getName()).setScore(0);
        if (p.isOnline()) {
            p.getPlayer().setScoreboard(sb);
        }
    }

    public void reAddPlayer(Scoreboard sb, Player p) {
        Integer score = leftScores.get(sb).remove(p.getName());
        sb.getObjective(DisplaySlot.SIDEBAR).getScore(p.getName()).setScore(score == null ? 0 : score);
        p.setScoreboard(sb);
    }

    public void removePlayer(Scoreboard sb, Player p) {
        leftScores.get(sb).put(p.getName(), sb.getObjective(DisplaySlot.SIDEBAR).getScore(p.getName()).getScore());
        sb.resetScores(p.getName());
        p.setScoreboard(plugin.getServer().getScoreboardManager().getMainScoreboard());
    }

    public void updateKills(Scoreboard sb, OfflinePlayer p, int score) {
        sb.getObjective(DisplaySlot.SIDEBAR).getScore(p.getName()).setScore(score);
    }
}
