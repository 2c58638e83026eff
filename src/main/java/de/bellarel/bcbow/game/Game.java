/*
 * Tracks one match in an arena: the players' names, their saved inventory, armor, experience,
 * level and Bukkit game mode, the votes, and the waiting, starting, running and stopping state.
 * addPlayer stores a player's state, clears it and teleports them to a spot chosen by the game
 * mode, while removePlayer restores that state, sends them to the arena's winner location and may
 * end the match. setStatus and setStarting move between states, and setStarting records the game
 * in the database on a background task. stopGame removes every player, detaches the game from its
 * arena and the plugin's list, then writes the result and the kills asynchronously. The id stays
 * -1 until the database insert returns a generated key.
 */
package de.bellarel.bcbow.game;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bcbow.io.database.BCBowDatabaseIO;
import de.bellarel.bcbow.io.database.BCBowQuery;
import de.bellarel.bcbow.stats.Achievement;
import de.bellarel.bccore.io.database.BCDatabaseException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

public final class Game {

    private final BCBow plugin;
    private int id;
    private final Arena arena;
    private GameMode mode;
    private boolean running;
    private boolean starting;
    private boolean stops;
    private String stopReason;
    private String winner;
    private ArrayList<String> players;
    /**
     * Names of players who left, counted into the stored player total and used by addPlayer to
     * spot rejoins.
     */
    private ArrayList<String> leftPlayers;
    private HashMap<String, ItemStack[]> inventories;
    private HashMap<String, org.bukkit.GameMode> gamemodes;
    private HashMap<String, ItemStack[]> armors;
    private HashMap<String, Float> xp;
    private HashMap<String, Integer> level;
    private ArrayList<String> votes;
    private ArrayList<String> zombieVotes;

    /**
     * setStatus("waiting") runs before mode is assigned; that branch only clears the flags and
     * updates sign walls, so the still null mode is not touched.
     */
    public Game(Arena a, GameMode mode, BCBow plugin) {
        this.arena = a;
        this.id = -1;
        this.plugin = plugin;
        this.setStatus("waiting", null);
        this.mode = mode;
        this.players = new ArrayList<>();
        this.leftPlayers = new ArrayList<>();
        this.inventories = new HashMap<>();
        this.gamemodes = new HashMap<>();
        this.armors = new HashMap<>();
        this.xp = new HashMap<>();
        this.level = new HashMap<>();
        this.votes = new ArrayList<>();
        this.zombieVotes = new ArrayList<>();
        this.stops = false;
    }

    /**
     * Clears the target's kill records in the mode, notifies the target and the other players,
     * then removes them. removePlayer adds the name to leftPlayers, and the final remove takes it
     * out again, so a kicked player is not counted in the stored total. The "Kick" reason
     * suppresses the usual left-game messages.
     */
    public void kickPlayer(Player target) {
        this.mode.removeFromPlayerKills(target);
        if(mode.getKills().containsKey(target.getName())){
            mode.getKills().remove(target.getName());
        }
        plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_KICK_TARGET, target);
        this.plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_KICK, convertToCSList(players), target.getName());
        removePlayer(target, "Kick");
        leftPlayers.remove(target.getName());
    }

    /**
     * A null target, as for an offline player, only logs a warning.
     */
    void removePlayer(Player target, String reason) {
        if (target != null) {
            Location l = this.plugin.getArenaManager().getWinnerLocation(this.arena);
            target.teleport(l);
            String name = target.getName();

            // Restores the state addPlayer stored under the same name, so it expects addPlayer to
            // have run for this player.
            target.getInventory().setContents(getInventories().get(name));
            target.getInventory().setArmorContents(getArmors().get(name));
            target.setExp(xp.get(name));
            target.setLevel(level.get(name));
            target.updateInventory();
            for (PotionEffect effect : target.getActivePotionEffects()) {
                target.removePotionEffect(effect.getType());
            }

            getLevels().remove(name);
            getXP().remove(name);
            getInventories().remove(name);
            getArmors().remove(name);
            getPlayers().remove(name);
            votes.remove(name);
            zombieVotes.remove(name);
            target.setGameMode(getGamemodes().get(name));
            getGamemodes().remove(name);
            // Recorded so the end-of-game total and the rejoin check in addPlayer include this
            // player.
            this.leftPlayers.add(target.getName());
            this.mode.PlayerLeftGame(target);
            // No left messages while the game is stopping or when kicked, since kickPlayer sends
            // its own.
            if (!stops && !reason.startsWith("Kick")) {
                plugin.getMessageHandler().sendInfoMsg(BCBowMessage.LEFT_GAME, target);
                this.plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_LEFT_GAME, convertToCSList(players), mode.getJoinColor(target) + target.getName());
            }
            plugin.tryUpdateSignWalls();
            // The stops check keeps the removals made by stopGame from calling stopGame again.
            // With no players left the game stops silently; with one left it stops only if it is
            // starting or running, so a lone player may keep waiting in a game that has not begun.
            if (getPlayers().size() < 2 && !stops) {
                if (getPlayers().isEmpty()) {
                    stopGame("All players left the game", true);
                } else if(!isWaiting()){
                    stopGame("Not enough players: " + target.getName() + " left the game (" + reason + ")", false);
                }
            }
        } else {
            plugin.getLogger().warning("Failed to remove a player from game, is he offfline?");
        }
    }

    /**
     * Unknown states are ignored; "starting" always uses a 20 second countdown, and "running"
     * tells the mode the game has begun.
     */
    public void setStatus(String state, CommandSender starter) {
        switch (state.toLowerCase()) {
            case "waiting":
                this.running = false;
                this.starting = false;
                plugin.tryUpdateSignWalls();
                break;
            case "starting":
                setStarting(20, starter);
                break;
            case "running":
                this.running = true;
                this.starting = false;
                this.mode.gameStart();
                plugin.tryUpdateSignWalls();
                break;
        }
    }

    /**
     * Durations under 5 are raised to 5, e.g. 3 becomes 5. The database row is inserted off the
     * main thread with the player count at the time the task runs, and its generated key becomes
     * this game's id; if no key comes back the id is set to -1.
     */
    public void setStarting(int duration, final CommandSender starter) {
        this.running = false;
        this.starting = true;
        if (duration < 5) {
            duration = 5;
        }
        this.mode.gameStarting(duration);
        plugin.tryUpdateSignWalls();
        // Captured now because stopGame may set mode to null before the task runs.
        final String modeName = this.mode.getShortName();
        this.plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
            @Override
            public void run() {
                if (plugin.getDbManager() != null) {
                    if (plugin.getDbManager().isConnected()) {
                        try {
                            PreparedStatement ps = plugin.getDbManager().prepare(BCBowQuery.INSERT_GAME);
                            ps.setInt(1, arena.getId());
                            ps.setString(2, modeName);
                            // A starter of null, as from an automatic start, is recorded as
                            // "Plugin".
                            if (starter != null) {
                                ps.setString(3, starter.getName());
                            } else {
                                ps.setString(3, "Plugin");
                            }
                            ps.setInt(4, players.size());
                            ps.executeUpdate();

                            ResultSet rs = ps.getGeneratedKeys();
                            if (rs.first()) {
                                id = rs.getInt(1);
                            } else {
                                id = -1;
                            }
                        } catch (SQLException | BCDatabaseException ex) {
                            Logger.getLogger(Game.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });
    }

    public int getId() {
        return this.id;
    }

    public Arena getArena() {
        return this.arena;
    }

    public boolean isRunning() {
        return this.running;
    }

    public boolean isStarting() {
        return this.starting;
    }

    public boolean isWaiting() {
        return !this.running && !this.starting;
    }

    public String getStopReason() {
        return this.stopReason;
    }

    /**
     * Returns the live list, not a copy; removePlayer and stopGame change it through this getter.
     */
    public synchronized ArrayList<String> getPlayers() {
        return this.players;
    }

    public HashMap<String, ItemStack[]> getInventories() {
        return this.inventories;
    }

    public HashMap<String, org.bukkit.GameMode> getGamemodes() {
        return this.gamemodes;
    }

    public HashMap<String, Integer> getLevels() {
        return this.level;
    }

    public HashMap<String, Float> getXP() {
        return this.xp;
    }

    public HashMap<String, ItemStack[]> getArmors() {
        return this.armors;
    }

    public ArrayList<String> getVotes() {
        return this.votes;
    }

    public ArrayList<String> getLeftPlayers() {
        return this.leftPlayers;
    }

    /**
     * Starts the countdown once at least MINPLAYERS are in, the game is waiting, and votes exceed
     * half the players: with 5 players 3 votes are needed (3 > 2.5), and with 4 players also 3 (3
     * > 2).
     */
    public void addVote(Player p) {
        this.votes.add(p.getName());
        if (this.players.size() >= (Integer) this.arena.getFlags().get(GameMode.FLAG.MINPLAYERS) && isWaiting() && this.votes.size() > this.players.size() * 0.5F) {
            this.setStarting(20, p);
        }
    }

    public boolean isStopping() {
        return this.stops;
    }

    public ArrayList<String> getZombieVotes() {
        return this.zombieVotes;
    }

    public void addZombieVote(Player p) {
        this.zombieVotes.add(p.getName());
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }

    public String getWinner() {
        return this.winner;
    }

    /**
     * Order matters. The kill list is copied before gameEnd runs and before mode becomes null,
     * because the database task runs later and cannot reach the mode. stops is set and the status
     * reset before players are removed, so removePlayer neither sends left messages nor calls
     * stopGame again.
     */
    public synchronized void stopGame(String reason, boolean silent) {
        this.stopReason = reason;
        this.stops = true;
        final ArrayList<String[]> kills = this.mode.getPlayerKills() != null ? new ArrayList<>(this.mode.getPlayerKills()) : new ArrayList<String[]>();
        this.mode.gameEnd(silent);
        this.setStatus("waiting", null);
        if (!getPlayers().isEmpty()) {
            // Walks backwards because removePlayer deletes each name from this same list.
            for (int i = getPlayers().size() - 1; i >= 0; --i) {
                Player p = plugin.getServer().getPlayer(getPlayers().get(i));
                removePlayer(p, "Stopped Game: " + reason);
            }
        }
        // getMode returns null from here on.
        this.mode = null;
        this.arena.setArenaGame(null);
        this.plugin.getGames().remove(this);
        plugin.tryUpdateSignWalls();

        if (this.plugin.getDbManager() != null) {
            if (plugin.getDbManager().isConnected()) {
                final BCBowDatabaseIO dbManager = this.plugin.getDbManager();
                this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, new Runnable() {
                    @Override
                    public void run() {
                        PreparedStatement ps;
                        try {
                            ps = dbManager.prepare(BCBowQuery.UPDATE_GAME);
                            ps.setString(1, winner);
                            ps.setString(2, stopReason);
                            // Total participants are everyone who left plus any name still listed,
                            // e.g. 3 left and 0 remaining gives 3.
                            ps.setInt(3, leftPlayers.size() + players.size());
                            ps.setInt(4, id);
                            ps.executeUpdate();

                            // Tracks whether any kill was added, so an empty batch is never
                            // executed.
                            boolean batch = false;
                            ps = dbManager.prepare(BCBowQuery.INSERT_KILL);
                            for (String[] kill : kills) {
                                // Each kill holds two player names that are stored as UUIDs, and a
                                // null name is stored as null.
                                ps.setString(1, kill[0] != null ? plugin.getServer().getOfflinePlayer(kill[0]).getUniqueId().toString() : null);
                                ps.setString(2, kill[1] != null ? plugin.getServer().getOfflinePlayer(kill[1]).getUniqueId().toString() : null);
                                ps.setInt(3, id);
                                ps.addBatch();
                                batch = true;
                            }
                            if (batch) {
                                ps.executeBatch();
                            }
                        } catch (BCDatabaseException | SQLException ex) {
                            Logger.getLogger(Game.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
            }
        }
    }

    public GameMode getMode() {
        return this.mode;
    }

    /**
     * Saves the player's game mode, inventory, armor, xp and level before clearing them, so
     * removePlayer can restore them. The name is added to players first, so the size checks below
     * already count this player.
     */
    public void addPlayer(Player p) {
        String name = p.getName();
        this.players.add(name);
        this.gamemodes.put(name, p.getGameMode());
        p.setGameMode(org.bukkit.GameMode.SURVIVAL);
        this.inventories.put(name, p.getInventory().getContents());
        this.armors.put(name, p.getInventory().getArmorContents());
        this.xp.put(name, p.getExp());
        this.level.put(name, p.getLevel());
        for (PotionEffect effect : p.getActivePotionEffects()) {
            p.removePotionEffect(effect.getType());
        }
        // A name found in leftPlayers means a rejoin, which skips the first-game achievement.
        boolean rejoined = leftPlayers.contains(name);
        if (rejoined) {
            leftPlayers.remove(name);
        }
        p.getInventory().clear();
        p.getInventory().setArmorContents(new ItemStack[4]);
        p.setExp(0);
        p.setLevel(0);
        // The mode picks the join location; a failed teleport or any exception undoes the join
        // through removePlayer.
        Location l = this.mode.PlayerJoinGame(p);
        try {
            if (p.teleport(l)) {
                plugin.getMessageHandler().sendSuccessMsg(BCBowMessage.JOINED_GAME, p, this.mode.getFullName());
                this.plugin.getMessageHandler().sendInfoMsg(BCBowMessage.PLAYER_JOINED_GAME, convertToCSList(players), mode.getJoinColor(p) + p.getName() + ChatColor.AQUA);
                p.setHealth(20);
                p.setFoodLevel(20);
                // With AUTOSTART set to 2, the second player to join starts the 20 second
                // countdown if the game is still waiting.
                if (this.players.size() >= (Integer) this.arena.getFlags().get(GameMode.FLAG.AUTOSTART) && isWaiting()) {
                    this.setStatus("starting", p);
                }
                plugin.tryUpdateSignWalls();

                if (!rejoined) {
                    plugin.unlockAchievement(Achievement.FIRST_GAME, p);
                }
            } else {
                removePlayer(p, "Failed to join Game");
                plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FAILED_JOIN, p);
            }
        } catch (Exception e) {
            removePlayer(p, "Failed to join Game");
            plugin.getMessageHandler().sendErrorMsg(BCBowMessage.FAILED_JOIN, p);
            e.printStackTrace();
        }
    }

    /**
     * Looks each name up among online players, so offline names give null entries in the list.
     */
    public static ArrayList<CommandSender> convertToCSList(ArrayList<String> list) {
        ArrayList<CommandSender> csList = new ArrayList<>();
        for (String s : list) {
            csList.add(Bukkit.getServer().getPlayer(s));
        }
        return csList;
    }
}
