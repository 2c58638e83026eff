/*
 * Runs the team deathmatch game mode for one arena, with two to four teams, each tied to one spawn
 * group in the order the groups were added: blue, red, green, yellow. The first join of a round
 * reads the arena flags, sets up the countdown, the scoreboard and the team list, and registers
 * this object as an event listener. Each join picks the smallest team, gives out the kit and a
 * wool helmet, and returns the spawn point. Lethal hits are turned into respawns through
 * PlayerDied, which credits the killer's team and stops the game at the kill target. gameEnd
 * decides the winner or a draw, awards achievements and clears all per-round state.
 */
package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.SpawnGroup;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.game.GameListener;
import de.bellarel.bcbow.stats.Achievement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * One instance serves one arena and is reused across rounds: the team lists, kill map and events
 * flag are filled during a round and cleared again in gameEnd.
 */
public final class TeamDeathmatch extends GameMode implements Listener {

    private final static String NAME = "TeamDeathmatch";

    private final static String NAME_SHORT = "TDM";

    /**
     * Matches the four team colours; addSpawnGroup rejects any group beyond this count.
     */
    private final static int MAXSPAWNGROUPS = 4;

    /**
     * Number of team kills that ends the game. It is read from the arena flags on the first join
     * of each round, so it is only meaningful after that.
     */
    private int killsToWin;

    /**
     * Created anew on the first join of each round and cancelled in gameEnd; gameStart depends on
     * it having been created.
     */
    private CountDownTask countDownTask;

    /**
     * True from the first join of a round until gameEnd. It guards the one-time setup in
     * PlayerJoinGame and gates the damage handlers.
     */
    private boolean events = false;

    /**
     * Team kill totals keyed by lowercase team name. Only teams set up on the first join have an
     * entry, and the lookups by name in PlayerDied and getRandomTeam rely on that entry existing.
     */
    private HashMap<String, Integer> kills;

    /**
     * Names of the players on each team; a name is expected to be in at most one of the four
     * lists.
     */
    private ArrayList<String> blue;

    private ArrayList<String> red;

    private ArrayList<String> green;

    private ArrayList<String> yellow;

    /**
     * Lowercase names of the teams still in play. A team is added during setup and removed when
     * its last player leaves, and PlayerLeftGame ends the game once fewer than two remain.
     */
    private ArrayList<String> teams;

    /**
     * The list index decides the team: index 0 is blue, 1 red, 2 green and 3 yellow. Every spawn
     * lookup in this class depends on that order.
     */
    private ArrayList<SpawnGroup> spawngroups = new ArrayList<>();

    /**
     * Creates only empty containers; teams, scores and the countdown are set up later, on the
     * first PlayerJoinGame of each round.
     */
    public TeamDeathmatch(Arena a, String[] flags, BCBow plugin) {
        super(a, NAME_SHORT, NAME, flags, plugin);
        kills = new HashMap<>();
        blue = new ArrayList<>();
        red = new ArrayList<>();
        green = new ArrayList<>();
        yellow = new ArrayList<>();
        teams = new ArrayList<>();
    }

    /**
     * Accepts at most four groups, each with at least two spawn points, and returns false without
     * changes otherwise. The order of accepted calls fixes which team spawns in which group.
     */
    @Override
    public boolean addSpawnGroup(SpawnGroup sg) {
        if (spawngroups.size() >= MAXSPAWNGROUPS) {
            return false;
        }
        if (sg.getSpawns().size() < 2) {
            return false;
        }
        spawngroups.add(sg);
        return true;
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect team spawning.
     */
    @Override
    public ArrayList<SpawnGroup> getSpawnGroups() {
        return spawngroups;
    }

    /**
     * On the first call of a round this also does all per-round setup. Returns null, meaning no
     * spawn for this player, when there are fewer than two spawn groups or when the kit does not
     * fit into the inventory.
     */
    @Override
    public Location PlayerJoinGame(Player p) {
        //instance events
        if (!events) {
            // The flag values are cast straight to int, so the arena flags must hold Integer
            // values for KILLSTOWINTDM and MAXTIME, or a ClassCastException is thrown.
            killsToWin = (int) getArena().getFlags().get(FLAG.KILLSTOWINTDM);
            countDownTask = new CountDownTask(getPlugin(), (int) getArena().getFlags().get(FLAG.MAXTIME), this);
            setCountDownTask(countDownTask);
            // Registered only once per round because of the events flag; gameEnd unregisters all
            // handlers of this object again.
            Bukkit.getPluginManager().registerEvents(this, getPlugin());
            events = true;

            //setup teams for given spawns
            switch (spawngroups.size()) {
                // With zero or one spawn group no team exists, so the join is refused by returning
                // null.
                case 0:
                case 1:
                    return null;
                // The missing breaks are deliberate: each case falls through to the smaller ones.
                // Four groups give yellow, green, red and blue, three give green, red and blue,
                // and two give red and blue, each starting at 0 kills. The resulting teams order
                // is also the order getRandomTeam scans.
                case 4:
                    teams.add("yellow");
                    kills.put("yellow", 0);
                case 3:
                    teams.add("green");
                    kills.put("green", 0);
                case 2:
                    teams.add("red");
                    kills.put("red", 0);
                    teams.add("blue");
                    kills.put("blue", 0);
                    break;
            }
            // The scoreboard starts out showing the full countdown duration as text, the kill
            // target and an empty player list.
            String s = CountDownTask.convertToString(countDownTask.getDuration());
            setScoreboard(getPlugin().getScoreBoardManager().newScoreboard(this, s, killsToWin, new ArrayList<String>()));

        }
        ItemStack is;
        ItemStack is2;

        //assemble bow
        is = new ItemStack(Material.BOW, 1);
        is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
        is.addEnchantment(Enchantment.DURABILITY, 3);

        //assemble arrow
        is2 = new ItemStack(Material.ARROW, 1);

        //assemble knife
        ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
        ItemMeta knifeMeta = knife.getItemMeta();
        knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
        knife.setItemMeta(knifeMeta);

        // addItem returns the stacks that did not fit, so a non-empty result means the full kit
        // could not be given and the join is refused.
        if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
            return null;
        }

        //get team
        Location l = null;
        // The meta is taken from a plain wool stack and later applied to the coloured wool stack
        // that replaces it, so both must share the same meta type.
        ItemStack helmet = new ItemStack(Material.WOOL, 1);
        ItemMeta meta = helmet.getItemMeta();
        // The team names are stored in lowercase and upper-cased here to match the cases. Each
        // case sets the helmet, registers the team row on the scoreboard and picks a spawn from
        // that team's group.
        switch (getRandomTeam().toUpperCase()) {
            case "BLUE":
                // The damage value selects the coloured wool variant used as this team's helmet.
                helmet = new ItemStack(Material.WOOL, 1, (short) 11);
                meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE));
                if (blue.isEmpty()) {
                    // The team row is added to the scoreboard only when the first player joins the
                    // team. It is keyed by an offline player named after the coloured team name,
                    // the same key PlayerDied uses to update the score.
                    getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE)));
                }
                blue.add(p.getName());
                l = spawngroups.get(0).getRandomSpawnPoint();
                break;
            case "RED":
                helmet = new ItemStack(Material.WOOL, 1, (short) 14);
                meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED));
                if (red.isEmpty()) {
                    getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED)));
                }
                red.add(p.getName());
                l = spawngroups.get(1).getRandomSpawnPoint();
                break;
            case "GREEN":
                helmet = new ItemStack(Material.WOOL, 1, (short) 5);
                meta.setDisplayName(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN));
                if (green.isEmpty()) {
                    getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN)));
                }
                green.add(p.getName());
                l = spawngroups.get(2).getRandomSpawnPoint();
                break;
            case "YELLOW":
                helmet = new ItemStack(Material.WOOL, 1, (short) 4);
                meta.setDisplayName(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW));
                if (yellow.isEmpty()) {
                    getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW)));
                }
                yellow.add(p.getName());
                l = spawngroups.get(3).getRandomSpawnPoint();
                break;
        }
        helmet.setItemMeta(meta);
        p.getInventory().setHelmet(helmet);
        // The helmet is also placed in hotbar slot 8, so the player can see their team in the
        // hotbar.
        p.getInventory().setItem(8, helmet);

        p.updateInventory();
        p.setScoreboard(getScoreboard());

        //return spawnpoint
        return l;
    }

    /**
     * Removes the player from whichever team holds them; a name found in no other list falls
     * through to yellow, where the remove does nothing. A team that becomes empty leaves the teams
     * list even mid-game.
     */
    @Override
    public void PlayerLeftGame(Player p) {
        if (blue.contains(p.getName())) {
            blue.remove(p.getName());
            if (blue.isEmpty()) {
                teams.remove("blue");
            }
        } else if (red.contains(p.getName())) {
            red.remove(p.getName());
            if (red.isEmpty()) {
                teams.remove("red");
            }
        } else if (green.contains(p.getName())) {
            green.remove(p.getName());
            if (green.isEmpty()) {
                teams.remove("green");
            }
        } else {
            yellow.remove(p.getName());
            if (yellow.isEmpty()) {
                teams.remove("yellow");
            }
        }

        //reset scoreboard
        p.setScoreboard(getPlugin().getServer().getScoreboardManager().getNewScoreboard());

        //end game if only one team has to play alone
        if (!(getArena().getArenaGame().isStopping()) && teams.size() < 2) {
            // Example: with three teams set up and the only blue player leaving, teams shrinks to
            // two and the game goes on; when a second team then empties, only one is left and the
            // game is stopped. The isStopping check keeps leaves during a stop from starting
            // another stop.
            getArena().getArenaGame().stopGame("Only one team remaining: " + p.getName() + " left the game", false);
        }
    }

    /**
     * Picks the team with the fewest players. Ties go to the tied team with the fewest kills, and
     * remaining ties are broken at random. It scans the teams list, so only teams still in play
     * can be chosen.
     */
    private String getRandomTeam() {
        String s = null;
        int players = -1;

        ArrayList<String> sTeams = new ArrayList<>();

        // sTeams collects every team tied at the current minimum size and is cleared when a
        // smaller team appears. Example with sizes yellow 1, green 0, red 0, blue 1: green
        // replaces yellow and clears the list, red ties and adds green and red, and blue is
        // skipped, leaving green and red.
        for (String team : teams) {
            int tPlayers;
            if (team.equalsIgnoreCase("blue")) {
                tPlayers = blue.size();
            } else if (team.equalsIgnoreCase("red")) {
                tPlayers = red.size();
            } else if (team.equalsIgnoreCase("green")) {
                tPlayers = green.size();
            } else {
                tPlayers = yellow.size();
            }
            // The first team seen sets the starting minimum; players is only compared after this
            // has run once.
            if (s == null) {
                players = tPlayers;
                s = team;
            } else if (tPlayers < players) {
                players = tPlayers;
                s = team;
                sTeams.clear();
            } else if (tPlayers == players) {
                if (!sTeams.contains(s)) {
                    sTeams.add(s);
                }
                sTeams.add(team);
            }
        }
        // No tie was found, so the single smallest team is returned. If teams is empty, this
        // returns null.
        if (sTeams.size() <= 1) {
            return s;
        }

        // Second pass over the tied teams only, using the same minimum and tie logic on team kills
        // instead of team size.
        s = null;
        int kills = -1;
        ArrayList<String> sKills = new ArrayList<>();

        // The kills lookup unboxes the map entry, so each tied team must have a kill entry, which
        // the first-join setup guarantees for every team in teams.
        for (String team : sTeams) {
            int kill;
            if (team.equalsIgnoreCase("blue")) {
                kill = this.kills.get("blue");
            } else if (team.equalsIgnoreCase("red")) {
                kill = this.kills.get("red");
            } else if (team.equalsIgnoreCase("green")) {
                kill = this.kills.get("green");
            } else {
                kill = this.kills.get("yellow");
            }
            if (s == null) {
                kills = kill;
                s = team;
            } else if (kill < kills) {
                kills = kill;
                s = team;
                sKills.clear();
            } else if (kill == kills) {
                if (!sKills.contains(s)) {
                    sKills.add(s);
                }
                sKills.add(team);
            }
        }
        // Example: with green at 2 kills and red at 1, red wins outright; with both at 1, sKills
        // holds green and red and one is picked at random below.
        if (sKills.size() <= 1) {
            return s;
        }

        // A new Random is created for each call; nextInt returns an index from 0 to size minus
        // one.
        return sKills.get(new Random().nextInt(sKills.size()));
    }

    /**
     * Requires PlayerJoinGame to have run in this round, since that is where the countdown task is
     * created.
     */
    @Override
    public void gameStart() {
        countDownTask.startCountdown();
    }

    /**
     * Unregisters the handlers first, so no further damage or death events reach this mode during
     * teardown.
     */
    @Override
    public void gameEnd(boolean silent) {
        HandlerList.unregisterAll(this);
        events = false;

        String winner = null;
        // A winner is worked out only while the game is still running. Otherwise winner stays
        // null, which is what gets passed to setWinner.
        if (getArena().getArenaGame().isRunning()) {
            // Finds the team with the highest kill total, keeping the first one seen when totals
            // are equal. The map holds every team set up for the round, including teams with no
            // players left.
            for (String s : kills.keySet()) {
                int kill = kills.get(s);
                if (winner == null || kill > kills.get(winner)) {
                    winner = s;
                }
            }
            // Any other team with the same total turns the result into a draw. Example: blue 10,
            // red 10, green 4 is a draw, while blue 10 and red 7 makes blue the winner.
            if (winner != null) {
                int winnerKills = kills.get(winner);
                for (String s : kills.keySet()) {
                    if (!(winner.equals(s))) {
                        if (winnerKills == kills.get(s)) {
                            winner = null;
                            break;
                        }
                    }
                }
                // On a draw, every player on any team with more than 5 personal kills gets the
                // draw achievement, tagged with their team.
                if (winner == null) {
                    for (String player : blue) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player), "TDM:blue");
                        }

                    }
                    for (String player : red) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player), "TDM:red");
                        }

                    }
                    for (String player : green) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player), "TDM:green");
                        }

                    }
                    for (String player : yellow) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player), "TDM:yellow");
                        }

                    }
                    if (!silent) {
                        // The arena is named by its name when it is set and non-empty, otherwise
                        // by its numeric id.
                        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.DRAW, getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + "");
                    }
                } else {
                    // Only players of the winning team with more than 5 personal kills get the win
                    // achievement. locWinner carries the coloured team label used in the
                    // broadcast.
                    String locWinner = "";
                    switch (winner.toLowerCase()) {
                        case "blue":
                            locWinner = ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA;
                            for (String player : blue) {
                                if (getNumberOfKills(player) > 5) {
                                    getPlugin().unlockAchievement(Achievement.WIN_TDM, getPlugin().getServer().getOfflinePlayer(player), "blue");
                                }

                            }
                            break;
                        case "red":
                            locWinner = ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA;
                            for (String player : red) {
                                if (getNumberOfKills(player) > 5) {
                                    getPlugin().unlockAchievement(Achievement.WIN_TDM, getPlugin().getServer().getOfflinePlayer(player), "red");
                                }

                            }
                            break;
                        case "green":
                            locWinner = ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN) + ChatColor.AQUA;
                            for (String player : green) {
                                if (getNumberOfKills(player) > 5) {
                                    getPlugin().unlockAchievement(Achievement.WIN_TDM, getPlugin().getServer().getOfflinePlayer(player), "green");
                                }

                            }
                            break;
                        case "yellow":
                            locWinner = ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW) + ChatColor.AQUA;
                            for (String player : yellow) {
                                if (getNumberOfKills(player) > 5) {
                                    getPlugin().unlockAchievement(Achievement.WIN_TDM, getPlugin().getServer().getOfflinePlayer(player), "yellow");
                                }

                            }
                            break;
                    }
                    if (!silent) {
                        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.WIN, locWinner, getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + "");
                    }
                }
            }
        }
        // Set on every end, so arenas that stop while not running, or that end in a draw, record a
        // null winner.
        getArena().getArenaGame().setWinner(winner);

        // The team lists and kill map are still filled while the base class ends the game; they
        // are cleared only after it returns.
        super.gameEnd(silent);

        kills.clear();
        teams.clear();

        countDownTask.setCanncelled();

        blue.clear();
        red.clear();
        green.clear();
        yellow.clear();
    }

    /**
     * Called both from the damage handler on a lethal hit and through the base class. The player
     * is moved to their team's spawn with a new kit instead of dying, and the killer's team gets a
     * point unless the death is self-inflicted.
     */
    @Override
    public void PlayerDied(Player p, Player killer) {

        // The base class is called first, before teleport and scoring.
        super.PlayerDied(p, killer);
        //get spawn
        Location l = null;
        ItemStack helmet = new ItemStack(Material.WOOL);
        ItemMeta meta = helmet.getItemMeta();
        if (blue.contains(p.getName())) {
            l = spawngroups.get(0).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1, (short) 11);
            meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE));
        } else if (red.contains(p.getName())) {
            l = spawngroups.get(1).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1, (short) 14);
            meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED));
        } else if (green.contains(p.getName())) {
            l = spawngroups.get(2).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1, (short) 5);
            meta.setDisplayName(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN));
        } else {
            // A player in none of the first three teams is treated as yellow and respawned from
            // the fourth spawn group.
            l = spawngroups.get(3).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1, (short) 4);
            meta.setDisplayName(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW));
        }
        // If there is no spawn point or the teleport fails, the player is kicked and no kill is
        // credited.
        if (l != null && p.teleport(l)) {

            ItemStack is;
            ItemStack is2;

            //assemble bow
            is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);

            //assemble arrow
            is2 = new ItemStack(Material.ARROW, 1);

            //assemble knife
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);

            // If the kit does not fit, the player is kicked, but the rest of this block still runs
            // for them.
            if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
                getArena().getArenaGame().kickPlayer(p);
            }

            //update helmet
            helmet.setItemMeta(meta);
            // The same meta and coloured wool scheme as on join, so the helmet and the slot 8 copy
            // are set again after respawn.
            p.getInventory().setHelmet(helmet);
            p.getInventory().setItem(8, helmet);

            //refresh inventory
            p.updateInventory();

            //increase kill count and print message
            if (!p.getName().equals(killer.getName())) {
                // A self-kill adds nothing, since the names are equal. The killer's team is found
                // by name, and anyone in none of the first three teams counts for yellow.
                if (blue.contains(killer.getName())) {
                    int kill = kills.get("blue");
                    kill++;
                    kills.put("blue", kill);
                    // Announces only when 1 to 5 kills remain. Example with a target of 20: kill
                    // 15 leaves 5 and is announced, while kill 20 leaves 0, is not announced and
                    // stops the game below.
                    if (killsToWin - kill <= 5 && killsToWin - kill > 0) {
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }
                    // Uses >= so that reaching the target also stops the game. The scoreboard row
                    // is still updated afterwards with the final total.
                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team blue won!", false);
                    }

                    // The offline player key must match the one created on join, or the update
                    // lands on a different scoreboard row.
                    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE)), kill);
                } else if (red.contains(killer.getName())) {
                    int kill = kills.get("red");
                    kill++;
                    kills.put("red", kill);
                    if (killsToWin - kill <= 5 && killsToWin - kill > 0) {
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }

                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team red won!", false);
                    }
                    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED)), kill);
                } else if (green.contains(killer.getName())) {
                    int kill = kills.get("green");
                    kill++;
                    kills.put("green", kill);
                    if (killsToWin - kill <= 5 && killsToWin - kill > 0) {
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }

                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team green won!", false);
                    }
                    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN)), kill);
                } else {
                    int kill = kills.get("yellow");
                    kill++;
                    kills.put("yellow", kill);
                    if (killsToWin - kill <= 5 && killsToWin - kill > 0) {
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.WIN_IN, Game.convertToCSList(getArena().getArenaGame().getPlayers()), ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW) + ChatColor.AQUA, (killsToWin - kill) + "");
                    }

                    if (kill >= killsToWin) {
                        getArena().getArenaGame().stopGame("Team yellow won!", false);
                    }
                    getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW)), kill);
                }
            }
        } else {
            //kickplayer
            getArena().getArenaGame().kickPlayer(p);
        }
    }

    /**
     * Produces status lines: the kill target, then for each non-empty team its kill total, its
     * player count and one kills/deaths line per player. Empty teams are left out.
     */
    @Override
    public ArrayList<String> getGameInfo() {

        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + getPlugin().getMessageHandler().getTextValue(BCBowMessage.KILLS_TO_WIN) + ": " + killsToWin);
        if (!blue.isEmpty()) {
            list.add(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ": " + kills.get("blue"));
            list.add(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, blue.size() + ""));
            for (String player : blue) {
                list.add(ChatColor.BLUE + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!red.isEmpty()) {
            list.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ": " + kills.get("red"));
            list.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, red.size() + ""));
            for (String player : red) {
                list.add(ChatColor.RED + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!green.isEmpty()) {
            list.add(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.GREEN) + ": " + kills.get("green"));
            list.add(ChatColor.GREEN + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, green.size() + ""));
            for (String player : green) {
                list.add(ChatColor.GREEN + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!yellow.isEmpty()) {
            list.add(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.YELLOW) + ": " + kills.get("yellow"));
            list.add(ChatColor.YELLOW + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, yellow.size() + ""));
            for (String player : yellow) {
                list.add(ChatColor.YELLOW + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        return list;
    }

    /**
     * Stops the game without naming a winner; gameEnd then picks the team with the most kills, or
     * a draw on a tie.
     */
    @Override
    public void timeRanUp() {
        getArena().getArenaGame().stopGame("Time ran up!", false);
    }

    /**
     * Returns the live kill map, which gameEnd clears at the end of each round.
     */
    @Override
    public HashMap<String, Integer> getKills() {
        return kills;
    }

    /**
     * AQUA is the fallback for a player found in no team list.
     */
    @Override
    public ChatColor getNameColor(Player p) {
        ChatColor c;
        if (blue.contains(p.getName())) {
            c = ChatColor.BLUE;
        } else if (red.contains(p.getName())) {
            c = ChatColor.RED;
        } else if (yellow.contains(p.getName())) {
            c = ChatColor.YELLOW;
        } else if (green.contains(p.getName())) {
            c = ChatColor.GREEN;
        } else {
            c = ChatColor.AQUA;
        }
        return c;
    }

    /**
     * getPlayer only finds online players, so an offline name gets BLACK instead of a team colour.
     */
    @Override
    public ChatColor getSignNameColor(String player) {
        Player p = getPlugin().getServer().getPlayer(player);
        if (p == null) {
            return ChatColor.BLACK;
        }
        return getNameColor(p);
    }

    @Override
    public ChatColor getJoinColor(Player p) {
        return getNameColor(p);
    }

    /**
     * Self-kills are allowed in this mode and earn the team no points, because PlayerDied skips
     * the kill count when killer and victim are the same.
     */
    @Override
    public boolean isSuicideAllowed(Player p) {
        return true;
    }

    /**
     * Two spawn groups are the minimum for two teams, matching the setup on first join, which
     * refuses joins below that count.
     */
    @Override
    public boolean isReady() {
        return (spawngroups.size() >= 2);
    }

    /**
     * Most handlers below pass the event straight to GameListener with this mode; unlike the
     * damage handlers, they do not check the events flag.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        GameListener.onBlockBreak(getPlugin(), this, e);
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        GameListener.onBlockPlace(getPlugin(), this, e);
    }

    /**
     * Only active between the first join of a round and gameEnd.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        if (events) {
            GameListener.onEntityDamage(getPlugin(), this, e);
        }
    }

    /**
     * Runs at HIGHEST priority, after lower-priority handlers have had their turn, and it may
     * change the damage or cancel the event. Lethal hits between players of different teams are
     * cancelled and turned into a respawn through PlayerDied, so in-game players never die from
     * them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (events) {
            // Projectile branch: only arrows or other projectiles shot by an in-game player deal
            // damage, and only to in-game players while the game is running.
            if (e.getDamager() instanceof Projectile) {
                Projectile pro = (Projectile) e.getDamager();
                if (pro.getShooter() instanceof Player) {
                    Player shooter = (Player) pro.getShooter();
                    if (getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
                        // The scaled damage is set on the event before the team check and is also
                        // the value used for the lethal test. Example: a hit of 4.0 with a factor
                        // of 2.0 becomes 8.0, which is lethal for a defender at 6.0 health.
                        double damage = e.getDamage() * GameListener.getDamageFactor();
                        e.setDamage(damage);
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (getArena().getArenaGame().getPlayers().contains(defender.getName())
                                    && getArena().getArenaGame().isRunning()) {
                                //check if shooter and defender are in the same team, if so cancel
                                if ((blue.contains(shooter.getName()) && blue.contains(defender.getName()))
                                        || (red.contains(shooter.getName()) && red.contains(defender.getName()))
                                        || (green.contains(shooter.getName()) && green.contains(defender.getName()))
                                        || (yellow.contains(shooter.getName()) && yellow.contains(defender.getName()))) {
                                    // Same-team hits are cancelled, so friendly fire deals no
                                    // damage.
                                    e.setCancelled(true);
                                } else if ((defender.getHealth() - damage) <= 0) {
                                    // The projectile is removed and the event cancelled, so the
                                    // hit does no vanilla damage, and PlayerDied handles the
                                    // respawn and the kill credit.
                                    pro.remove();
                                    e.setCancelled(true);
                                    PlayerDied(defender, shooter);
                                }
                            } else {
                                // An in-game shooter cannot hurt a player outside the game, nor
                                // anyone while the game is not running.
                                e.setCancelled(true);
                            }
                        }
                    } else {
                        // A shooter outside the game cannot hurt in-game players.
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                                e.setCancelled(true);
                            }
                        }
                    }
                } else {
                    // Projectiles without a player shooter cannot hurt in-game players either.
                    if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                            e.setCancelled(true);
                        }
                    }
                }
            } else if (e.getDamager() instanceof Player) {
                // Melee branch: while the game runs, only an in-game player holding an iron sword
                // deals damage, and always the fixed knife damage.
                Player damager = (Player) e.getDamager();
                if (getArena().getArenaGame().getPlayers().contains(damager.getName())
                        && getArena().getArenaGame().isRunning()) {
                    ItemStack item = damager.getItemInHand();
                    if (item.getType() == Material.IRON_SWORD) {
                        e.setDamage(GameListener.getKnifeDamage());
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if ((blue.contains(damager.getName()) && blue.contains(defender.getName()))
                                    || (red.contains(damager.getName()) && red.contains(defender.getName()))
                                    || (green.contains(damager.getName()) && green.contains(defender.getName()))
                                    || (yellow.contains(damager.getName()) && yellow.contains(defender.getName()))) {
                                // Friendly knife hits are zeroed and also cancelled.
                                e.setDamage(0);
                                e.setCancelled(true);
                            } else if ((defender.getHealth() - GameListener.getKnifeDamage()) <= 0) {
                                // The lethal test uses the fixed knife damage. Example: with a
                                // knife damage of 8.0, a defender at 8.0 health or less is
                                // respawned through PlayerDied instead of dying.
                                e.setCancelled(true);
                                PlayerDied(defender, damager);
                            }
                        }
                    } else {
                        // Any other item in hand cancels the hit, whatever was struck.
                        e.setCancelled(true);
                    }
                } else if (e.getEntity() instanceof Player) {
                    // An outsider, or any hit while the game is not running, cannot hurt an
                    // in-game player.
                    Player defender = (Player) e.getEntity();
                    if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
            } else {
                // Any other kind of damager, such as a mob, cannot hurt in-game players.
                if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                        e.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e) {
        GameListener.onEntityShootBow(getPlugin(), this, e);
    }

    @EventHandler
    public void onFoodLevelChanged(FoodLevelChangeEvent e) {
        GameListener.onFoodLevelChanged(getPlugin(), this, e);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        GameListener.onInventoryClick(getPlugin(), this, e);
    }

    @EventHandler
    public void PlayerCommandPreprocess(PlayerCommandPreprocessEvent e) {
        GameListener.PlayerCommandPreprocess(getPlugin(), this, e);
    }

    /**
     * Vanilla deaths are handled by GameListener; deaths from player hits in this mode are
     * normally caught above before they happen.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        GameListener.onPlayerDeath(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        GameListener.onPlayerDropItem(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        GameListener.onPlayerInteractEvent(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
        GameListener.onPlayerMoveEvent(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
        GameListener.onPlayerPickUpItem(getPlugin(), this, e);
    }

    /**
     * Handling of quitting players is left to GameListener.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        GameListener.onPlayerQuit(getPlugin(), this, e);
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        GameListener.onProjectileHitEvent(getPlugin(), this, e);
    }
}
