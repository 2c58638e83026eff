/*
 * Runs a two-team capture-the-flag round in one arena. The first PlayerJoinGame call reads the
 * arena flags, places the two wool flag blocks, builds the scoreboard and registers this object as
 * a Bukkit listener; later joins only hand out the kit and a team. Breaking the enemy flag block
 * turns the breaker's inventory into flag wool, and placing that wool against the own flag block
 * scores a capture, restores the enemy flag and can end the round. Deaths and departures put
 * carried flags back, and gameEnd picks a winner by captures, then by total kills, before
 * unregistering and clearing all round state.
 */
package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bcbow.BCBowPermission;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.SpawnGroup;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.game.GameListener;
import de.bellarel.bcbow.stats.Achievement;
import de.bellarel.bccore.utils.LocationConverter;

import java.util.ArrayList;
import java.util.HashMap;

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
import org.bukkit.event.block.Action;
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
 * The CaptureTheFlag gamemode.
 *
 */
public class CaptureTheFlag extends GameMode implements Listener {

    /**
     * Serves two purposes: isReady requires exactly this many spawn groups, and addSpawnGroup
     * requires each group to hold at least this many spawns.
     */
    private static final int MINSPAWNGROUPS = 2;
    /**
     * Upper bound checked in addSpawnGroup, so a third group is rejected.
     */
    private static final int MAXSPAWNGROUPS = 2;
    static final String NAME = "CaptureTheFlag";
    static final String NAME_SHORT = "CTF";
    /**
     * Kept in the order added: index 0 is used as the blue spawn group and index 1 as the red one
     * by PlayerDied and PlayerJoinGame.
     */
    private ArrayList<SpawnGroup> spawngroups = new ArrayList<>();
    /**
     * Capture counts under the keys "blue" and "red"; filled with zeros on the first join and
     * emptied by gameEnd, so reads outside that window find no entry.
     */
    private HashMap<String, Integer> captures = new HashMap<>();
    /**
     * Defaults to 1 and is replaced by the arena's FLAGCAPTURES value on the first join of a
     * round.
     */
    private int capturesToWin;
    private CountDownTask countDownTask;
    /**
     * Names of blue players; membership here decides helmet colour, spawn group, which flag may be
     * taken and friendly-fire checks.
     */
    private ArrayList<String> blue = new ArrayList<>();
    private ArrayList<String> red = new ArrayList<>();
    /**
     * Resolved from the arena flag strings on the first join and set back to null by gameEnd.
     */
    private Location blueFlag;
    private Location redFlag;
    /**
     * True from the first join until gameEnd; it gates the one-time setup in PlayerJoinGame and
     * the two damage handlers.
     */
    private boolean events = false;

    /**
     * The capture target starts at 1 until the arena value is loaded on the first join.
     */
    public CaptureTheFlag(Arena a, String[] flags, BCBow plugin) {
        super(a, NAME_SHORT, NAME, flags, plugin);
        capturesToWin = 1;
    }

    @Override
    public String getShortName() {
        return NAME_SHORT;
    }

    @Override
    public boolean isReady() {
        // Both flag entries must be present before their strings are resolved below.
        if (getArena().getFlags().get(FLAG.CTFFLAG_BLUE) == null) {
            return false;
        }
        if (getArena().getFlags().get(FLAG.CTFFLAG_RED) == null) {
            return false;
        }
        // Exactly two groups are needed, one per team.
        if (spawngroups.size() != MINSPAWNGROUPS) {
            return false;
        }
        // The stored strings must also resolve to real locations; one that fails makes the arena
        // not ready.
        Location blueflag = LocationConverter.getLocation((String) getArena().getFlags().get(FLAG.CTFFLAG_BLUE),getPlugin());
        Location redflag = LocationConverter.getLocation((String) getArena().getFlags().get(FLAG.CTFFLAG_RED),getPlugin());
        if (blueflag == null || redflag == null) {
            return false;
        }
        return true;
    }

    @Override
    public ChatColor getNameColor(Player p) {
        return getSignNameColor(p.getName());
    }

    @Override
    public ChatColor getJoinColor(Player p) {
        return getSignNameColor(p.getName());
    }

    /**
     * Team members get their team colour; anyone else is black when not online and aqua when
     * online.
     */
    @Override
    public ChatColor getSignNameColor(String player) {
        if (blue.contains(player)) {
            return ChatColor.BLUE;
        } else if (red.contains(player)) {
            return ChatColor.RED;
        } else {
            if (getPlugin().getServer().getPlayer(player) == null) {
                return ChatColor.BLACK;
            }
            return ChatColor.AQUA;
        }
    }

    @Override
    public void PlayerDied(Player p, Player killer) {
        // Builds stacks that match the flag items given out in onBlockBreak (same wool data value
        // and coloured display name), so the inventory checks below can tell a carrier apart.
        ItemStack rFlag = new ItemStack(Material.WOOL, 1,(short)14);
        ItemMeta meta = rFlag.getItemMeta();
        meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
        rFlag.setItemMeta(meta);
        ItemStack bFlag = new ItemStack(Material.WOOL, 1,(short)11);
        meta = bFlag.getItemMeta();
        meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
        bFlag.setItemMeta(meta);
        // A dying carrier drops nothing: the flag block is rebuilt at its base and every game
        // player is told who returned it.
        if (p.getInventory().contains(bFlag)) {
            blueFlag.getBlock().setType(Material.WOOL);
            blueFlag.getBlock().setData((byte)11);
            getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_RETURN,
                    Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                    new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
                        ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA});
        } else if (p.getInventory().contains(rFlag)) {
            redFlag.getBlock().setType(Material.WOOL);
            redFlag.getBlock().setData((byte)14);
            getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_RETURN,
                    Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                    new String[]{getNameColor(killer) + killer.getName() + ChatColor.AQUA,
                        ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA});
        }
        // The carried flag is looked at before the base death handling runs.
        super.PlayerDied(p, killer);
        // Respawn: the player's team picks the spawn group and helmet; a player on neither team
        // keeps l null and is kicked below.
        Location l = null;
        ItemStack helmet = new ItemStack(Material.WOOL);
        meta = helmet.getItemMeta();
        if (blue.contains(p.getName())) {
            l = spawngroups.get(0).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1,(short)11);
            meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                    + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE));
        } else if (red.contains(p.getName())) {
            l = spawngroups.get(1).getRandomSpawnPoint();
            helmet = new ItemStack(Material.WOOL, 1,(short)14);
            meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                    + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED));
        }
        // A failed teleport also kicks the player instead of leaving them outside the arena.
        if (l == null || !p.teleport(l)) {
            getArena().getArenaGame().kickPlayer(p);
        } else {
            ItemStack is = new ItemStack(Material.BOW, 1);
            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
            is.addEnchantment(Enchantment.DURABILITY, 3);
            ItemStack is2 = new ItemStack(Material.ARROW, 1);
            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
            ItemMeta knifeMeta = knife.getItemMeta();
            knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
            knife.setItemMeta(knifeMeta);
            // addItem returns the items that did not fit; any leftover means a full inventory,
            // which kicks the player.
            if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
                getArena().getArenaGame().kickPlayer(p);
            }
            helmet.setItemMeta(meta);
            p.getInventory().setHelmet(helmet);
            // Slot 8 gets a copy of the team wool as well, so a normal player holds one wool
            // there, while a carrier holds many.
            p.getInventory().setItem(8, helmet);
            p.updateInventory();
        }
    }

    /**
     * Returns the spawn point for the joining player, or null when the kit does not fit in the
     * inventory, in which case the player is given no team.
     */
    @Override
    public Location PlayerJoinGame(Player p) {
        // One-time setup for the round; gameEnd resets events so the next round's first join
        // repeats it.
        if (!events) {
            // The arena flags hold the capture target and the time limit as Integer objects.
            capturesToWin = (Integer)getArena().getFlags().get(FLAG.FLAGCAPTURES);
            countDownTask = new CountDownTask(getPlugin(), (Integer)getArena().getFlags().get(FLAG.MAXTIME), this);
            setCountDownTask(countDownTask);
            // Registers every @EventHandler in this class once per round; gameEnd unregisters them
            // with HandlerList.unregisterAll.
            getPlugin().getServer().getPluginManager().registerEvents(this, getPlugin());
            events = true;
            // The zero counts must exist before getRandomTeam below reads them.
            captures.put("blue", 0);
            captures.put("red", 0);
            blueFlag = LocationConverter.getLocation((String) getArena().getFlags().get(FLAG.CTFFLAG_BLUE),getPlugin());
            redFlag = LocationConverter.getLocation((String) getArena().getFlags().get(FLAG.CTFFLAG_RED),getPlugin());
            // Data value 11 is used for the blue wool and 14 for the red wool throughout this
            // class.
            blueFlag.getBlock().setType(Material.WOOL);
            blueFlag.getBlock().setData((byte)11);
            redFlag.getBlock().setType(Material.WOOL);
            redFlag.getBlock().setData((byte)14);
            String s = CountDownTask.convertToString(countDownTask.getDuration());
            // The scoreboard starts with the formatted countdown duration and the capture target,
            // with no entries yet.
            setScoreboard(getPlugin().getScoreBoardManager().newScoreboard(this, s, capturesToWin, new  ArrayList<String>(), BCBowMessage.CAPTURES_TO_WIN));
        }
        ItemStack is = new ItemStack(Material.BOW, 1);
        is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
        is.addEnchantment(Enchantment.DURABILITY, 3);
        ItemStack is2 = new ItemStack(Material.ARROW, 1);
        ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
        ItemMeta knifeMeta = knife.getItemMeta();
        knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
        knife.setItemMeta(knifeMeta);
        // The kit is added before any team is chosen, so a player whose inventory is full is not
        // put on a team.
        if (!p.getInventory().addItem(is, knife, is2).isEmpty()) {
            return null;
        }
        Location l = null;
        ItemStack helmet = new ItemStack(Material.WOOL, 1);
        ItemMeta meta = helmet.getItemMeta();
        // Picks the side by balance, not chance; see getRandomTeam.
        String team = getRandomTeam();
        if (team.equals("blue")) {
            helmet = new ItemStack(Material.WOOL, 1,(short)11);
            meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                    + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE));
            // The first member of a team adds a scoreboard entry named after the coloured team
            // name; onBlockPlace later updates that entry's score on each capture.
            if (blue.isEmpty()) {
                getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE)));
            }
            blue.add(p.getName());
            l = spawngroups.get(0).getRandomSpawnPoint();
        } else {
            helmet = new ItemStack(Material.WOOL, 1,(short)14);
            meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                    + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED));
            if (red.isEmpty()) {
                getPlugin().getScoreBoardManager().addPlayer(getScoreboard(), getPlugin().getServer().getOfflinePlayer(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED)));
            }
            red.add(p.getName());
            l = spawngroups.get(1).getRandomSpawnPoint();
        }
        helmet.setItemMeta(meta);
        p.getInventory().setHelmet(helmet);
        p.getInventory().setItem(8, helmet);
        p.updateInventory();
        // Shows the round's scoreboard to the joining player; PlayerLeftGame switches back to the
        // main scoreboard.
        p.setScoreboard(getScoreboard());
        return l;
    }

    /**
     * Chooses a side deterministically: the smaller team first, then on equal sizes the team with
     * fewer captures, then the team with fewer total kills, and blue when all are equal. Example:
     * blue 3 players with 1 capture, red 3 players with 0 captures gives "red".
     */
    private String getRandomTeam() {
        if (blue.size() != red.size()) {
            if (blue.size() > red.size()) {
                return "red";
            } else {
                return "blue";
            }
        }
        // Unboxing these values relies on the keys placed in the first-join setup.
        int bluec = captures.get("blue");
        int redc = captures.get("red");
        if (bluec != redc) {
            if (bluec > redc) {
                return "red";
            } else {
                return "blue";
            }
        } else {
            int bluek = 0;
            int redk = 0;
            for (String s : blue) {
                bluek += getNumberOfKills(s);
            }
            for (String s : red) {
                redk += getNumberOfKills(s);
            }
            if (bluek != redk) {
                if (bluek > redk) {
                    return "red";
                } else {
                    return "blue";
                }
            }
        }
        return "blue";
    }

    /**
     * Removes the player from their team, puts back a flag they may have held, and stops the game
     * when their team is left empty.
     */
    @Override
    public void PlayerLeftGame(Player p) {
        if (blue.contains(p.getName())) {
            blue.remove(p.getName());
            // A blue player can only carry the red flag, so the red flag is checked against the
            // remaining blue players.
            returnFlag(redFlag, (byte) 14, blue);
            // The isStopping check keeps a leave that happens during shutdown from starting a
            // second stop.
            if (blue.isEmpty() && !getArena().getArenaGame().isStopping()) {
                getArena().getArenaGame().stopGame("Only one team remaining: " + p.getName() + " left the game", false);
            }
        } else if (red.contains(p.getName())) {
            red.remove(p.getName());
            returnFlag(blueFlag, (byte) 11, red);
            if (red.isEmpty() && !getArena().getArenaGame().isStopping()) {
                getArena().getArenaGame().stopGame("Only one team remaining: " + p.getName() + " left the game", false);
            }
        }
        // Gives the player the server's main scoreboard back in place of the round's one.
        p.setScoreboard(getPlugin().getServer().getScoreboardManager().getMainScoreboard());
    }

    /**
     * Puts a taken flag back to its base when none of the team that takes it
     * carries it any more (its carrier left the game).
     */
    private void returnFlag(Location flag, byte data, ArrayList<String> team) {
        if (flag == null || flag.getBlock().getType() != Material.AIR) {
            return;
        }
        for (String s : team) {
            if (getPlugin().getServer().getPlayer(s).getInventory().contains(Material.WOOL, 9)) {
                return;
            }
        }
        flag.getBlock().setType(Material.WOOL);
        flag.getBlock().setData(data);
    }

    @Override
    public void gameStart() {
        // countDownTask is created on the first join, so a player must have joined before this is
        // called.
        countDownTask.startCountdown();
    }

    /**
     * Decides and announces a winner while the game is running, then hands over to the base class,
     * cancels the countdown and clears all round state.
     */
    @Override
    public void gameEnd(boolean silent) {
        // Unregistering first stops this round's handlers from firing while the state is torn
        // down.
        HandlerList.unregisterAll(this);
        events = false;
        // A winner is only worked out for a running game; otherwise only the cleanup below runs.
        if (getArena().getArenaGame().isRunning()) {
            int bluec = captures.get("blue");
            int redc = captures.get("red");
            // More captures wins outright, and then every member of the winning team gets WIN_CTF,
            // whatever their kills.
            if (bluec != redc) {
                String winner;
                if (bluec > redc) {
                    winner = ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                            + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA;
                    for (String player : blue) {
                        getPlugin().unlockAchievement(Achievement.WIN_CTF, getPlugin().getServer().getOfflinePlayer(player),"blue");
                    }
                    getArena().getArenaGame().setWinner("blue");
                } else {
                    for (String player : red) {
                        getPlugin().unlockAchievement(Achievement.WIN_CTF, getPlugin().getServer().getOfflinePlayer(player),"red");
                    }
                    getArena().getArenaGame().setWinner("red");
                    winner = ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                            + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA;
                }
                if (!silent) {
                    // The arena name is shown, or its numeric id when the name is null or empty.
                    getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.WIN, new String[]{winner, getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + ""});
                }
            } else {
                // Equal captures fall back to the teams' summed kills; example: 0 to 0 captures
                // with blue kills 7 and red kills 4 makes blue the winner.
                int bluek = 0;
                int redk = 0;
                for (String s : blue) {
                    bluek += getNumberOfKills(s);
                }
                for (String s : red) {
                    redk += getNumberOfKills(s);
                }
                if (redk != bluek) {
                    String winner;
                    if (bluek > redk) {
                        winner = ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                                + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA;
                        for (String player : blue) {
                            // On a kill-count win only members with more than 5 kills, that is 6
                            // or more, get WIN_CTF.
                            if (getNumberOfKills(player) > 5) {
                                getPlugin().unlockAchievement(Achievement.WIN_CTF, getPlugin().getServer().getOfflinePlayer(player),"blue");
                            }
                        }
                        getArena().getArenaGame().setWinner("blue");
                    } else {
                        for (String player : red) {
                            if (getNumberOfKills(player) > 5) {
                                getPlugin().unlockAchievement(Achievement.WIN_CTF, getPlugin().getServer().getOfflinePlayer(player),"red");
                            }
                        }
                        getArena().getArenaGame().setWinner("red");
                        winner = ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM)
                                + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA;
                    }
                    if (!silent) {
                        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.WIN, new String[]{winner, getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + ""});
                    }
                } else {
                    // Equal captures and equal kills make a draw; DRAW goes to players on both
                    // teams with more than 5 kills.
                    for (String player : red) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player),"red");
                        }
                    }
                    for (String player : blue) {
                        if (getNumberOfKills(player) > 5) {
                            getPlugin().unlockAchievement(Achievement.DRAW, getPlugin().getServer().getOfflinePlayer(player),"blue");
                        }
                    }
                    if (!silent) {
                        getPlugin().getMessageHandler().sendBroadcastMsg(BCBowMessage.DRAW, new String[]{getArena().getName() != null && !getArena().getName().equals("") ? getArena().getName() : getArena().getId() + ""});
                        getArena().getArenaGame().setWinner(null);
                    }
                }
            }
        }
        // Base cleanup runs before the countdown is cancelled and the teams, captures and flag
        // locations are cleared.
        super.gameEnd(silent);
        countDownTask.setCanncelled();
        // Clearing the team lists and captures lets the next round start from empty teams and new
        // zero counts.
        captures.clear();
        blue.clear();
        red.clear();
        blueFlag = null;
        redFlag = null;
    }

    @Override
    public ArrayList<String> getGameInfo() {
        // Builds the lines for the game info view: the capture target, then for each team with
        // members its capture count, its size and each player's kills and deaths; an empty team
        // adds no lines.
        ArrayList<String> list = new ArrayList<>();
        list.add(ChatColor.GOLD + getPlugin().getMessageHandler().getTextValue(BCBowMessage.CAPTURES_TO_WIN) + ": " + capturesToWin);
        if (!blue.isEmpty()) {
            list.add(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ": " + captures.get("blue"));
            list.add(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, blue.size() + ""));
            for (String player : blue) {
                list.add(ChatColor.BLUE + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        if (!red.isEmpty()) {
            list.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.TEAM) + " " + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ": " + captures.get("red"));
            list.add(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.PLAYERS, red.size() + ""));
            for (String player : red) {
                list.add(ChatColor.RED + "- " + player + ": " + getNumberOfKills(player) + "/" + getNumberOfDeaths(player));
            }
        }
        return list;
    }

    @Override
    public void timeRanUp() {
        // Stops the game with a time-out reason when the countdown reports that time is up.
        getArena().getArenaGame().stopGame("Time ran up!", false);
    }

    @Override
    public boolean addSpawnGroup(SpawnGroup sg) {
        // Groups beyond the second are refused, and so is a group with fewer than two spawns.
        if (spawngroups.size() >= MAXSPAWNGROUPS) {
            return false;
        } else if (sg.getSpawns().size() < MINSPAWNGROUPS) {
            return false;
        } else {
            spawngroups.add(sg);
            return true;
        }
    }

    @Override
    public ArrayList<SpawnGroup> getSpawnGroups() {
        // Returns the live list, so changes made by the caller affect this mode.
        return spawngroups;
    }

    @Override
    public HashMap<String, Integer> getKills() {
        // Returns the capture map itself, keyed by team name rather than player name.
        return captures;
    }

    /**
     * Players in the arena game can never really break a block: the event is always cancelled.
     * While the game is running, a player breaking the enemy team's flag block picks up that flag
     * instead.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        if (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            if (getArena().getArenaGame().isRunning()) {
                Player p = e.getPlayer();
                e.setCancelled(true);
                if (blue.contains(p.getName())) {
                    // The block must lie in the same world object and at the red flag's block
                    // coordinates.
                    if (e.getBlock().getLocation().getWorld() == redFlag.getWorld() && e.getBlock().getX() == redFlag.getBlockX() && e.getBlock().getY() == redFlag.getBlockY() && e.getBlock().getZ() == redFlag.getBlockZ()) {
                        // The helmet is saved because clear() also removes armour and is put back
                        // after the fill.
                        ItemStack helmet = p.getInventory().getHelmet();
                        p.getInventory().clear();
                        ItemStack flag = new ItemStack(Material.WOOL, 1,(short)14);
                        ItemMeta meta = flag.getItemMeta();
                        meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
                        flag.setItemMeta(meta);
                        // Slots 0 to 35 are all filled with the flag, which takes away the bow and
                        // knife, so a carrier can only hit with the flag wool.
                        for (int i = 0; i <= 35; i++) {
                            p.getInventory().setItem(i, flag);
                        }
                        p.getInventory().setHelmet(helmet);
                        p.updateInventory();
                        // The break is cancelled, so the block is set to air by hand; that air
                        // block is what returnFlag looks for.
                        e.getBlock().setType(Material.AIR);
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_PICKUP,
                                Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                                new String[]{getNameColor(p) + p.getName() + ChatColor.AQUA,
                                    ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED) + ChatColor.AQUA});
                    }
                } else if (red.contains(p.getName())) {
                    if (e.getBlock().getLocation().getWorld() == blueFlag.getWorld() && e.getBlock().getX() == blueFlag.getBlockX() && e.getBlock().getY() == blueFlag.getBlockY() && e.getBlock().getZ() == blueFlag.getBlockZ()) {
                        ItemStack helmet = p.getInventory().getHelmet();
                        p.getInventory().clear();
                        ItemStack flag = new ItemStack(Material.WOOL, 1,(short)11);
                        ItemMeta meta = flag.getItemMeta();
                        meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
                        flag.setItemMeta(meta);
                        for (int i = 0; i <= 35; i++) {
                            p.getInventory().setItem(i, flag);
                        }
                        p.getInventory().setHelmet(helmet);
                        p.updateInventory();
                        e.getBlock().setType(Material.AIR);
                        getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_PICKUP,
                                Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                                new String[]{getNameColor(p) + p.getName() + ChatColor.AQUA,
                                    ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE) + ChatColor.AQUA});
                    }
                }
            } else {
                e.setCancelled(true);
            }
        }
    }

    /**
     * Handles a capture: a player places the enemy flag wool against their own team's flag block.
     * The enemy flag is rebuilt, the kit is restored, the capture is counted and the round may
     * end. Placing any other block is cancelled.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent e) {
        if (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            if (getArena().getArenaGame().isRunning()) {
                Player p = e.getPlayer();
                // The block placed against, not the placed block, is compared, so the flag wool
                // must be set directly onto the base.
                if (LocationComparator(blueFlag, e.getBlockAgainst().getLocation())) {
                    ItemStack rFlag = new ItemStack(Material.WOOL, 1,(short)14);
                    ItemMeta meta = rFlag.getItemMeta();
                    meta.setDisplayName(ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
                    rFlag.setItemMeta(meta);
                    // isSimilar compares type, data and display name but not amount, so any one of
                    // the carrier's flag stacks matches.
                    if (e.getItemInHand().isSimilar(rFlag)) {
                        if (blue.contains(p.getName())) {
                            redFlag.getBlock().setType(Material.WOOL);
                            redFlag.getBlock().setData((byte)14);
                            ItemStack helmet = p.getInventory().getHelmet();
                            p.getInventory().clear();
                            ItemStack is = new ItemStack(Material.BOW, 1);
                            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
                            is.addEnchantment(Enchantment.DURABILITY, 3);
                            ItemStack is2 = new ItemStack(Material.ARROW, 1);
                            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
                            ItemMeta knifeMeta = knife.getItemMeta();
                            knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
                            knife.setItemMeta(knifeMeta);
                            // clear() removed the 36 flag items; the normal kit and the team wool
                            // in slot 8 are given back.
                            p.getInventory().addItem(is, is2, knife);
                            p.getInventory().setHelmet(helmet);
                            p.getInventory().setItem(8, helmet);
                            p.updateInventory();
                            getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_CAPTURE,
                                    Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                                    new String[]{ChatColor.BLUE + p.getName() + ChatColor.AQUA,
                                        ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED)});
                            // Counts the capture, updates the team's scoreboard entry and checks
                            // the target; example: with capturesToWin 3 the third capture gives 3
                            // >= 3 and stops the game.
                            int capture = captures.get("blue");
                            capture++;
                            captures.put("blue", capture);
                            getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(
                                    ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE)), capture);
                            getPlugin().unlockAchievement(Achievement.CAPTURE, p,"blue");
                            if (capture >= capturesToWin) {
                                getArena().getArenaGame().stopGame("Team blue won!", false);
                            }
                            // Cancelling keeps the wool from being placed; the flag already stands
                            // at its base again.
                            e.setCancelled(true);
                        }
                    } else {
                        // The client is resynced because it may already show the cancelled block
                        // as used.
                        e.setCancelled(true);
                        p.updateInventory();
                    }
                } else if (LocationComparator(redFlag, e.getBlockAgainst().getLocation())) {
                    ItemStack bFlag = new ItemStack(Material.WOOL, 1,(short)11);
                    ItemMeta meta = bFlag.getItemMeta();
                    meta.setDisplayName(ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.FLAG));
                    bFlag.setItemMeta(meta);
                    if (e.getItemInHand().isSimilar(bFlag)) {
                        if (red.contains(p.getName())) {
                            blueFlag.getBlock().setType(Material.WOOL);
                            blueFlag.getBlock().setData((byte)11);
                            ItemStack helmet = p.getInventory().getHelmet();
                            p.getInventory().clear();
                            ItemStack is = new ItemStack(Material.BOW, 1);
                            is.addEnchantment(Enchantment.ARROW_INFINITE, 1);
                            is.addEnchantment(Enchantment.DURABILITY, 3);
                            ItemStack is2 = new ItemStack(Material.ARROW, 1);
                            ItemStack knife = new ItemStack(Material.IRON_SWORD, 1);
                            ItemMeta knifeMeta = knife.getItemMeta();
                            knifeMeta.setDisplayName(getPlugin().getMessageHandler().getTextValue(BCBowMessage.KNIFE));
                            knife.setItemMeta(knifeMeta);
                            p.getInventory().addItem(is, is2, knife);
                            p.getInventory().setHelmet(helmet);
                            p.getInventory().setItem(8, helmet);
                            p.updateInventory();
                            getPlugin().getMessageHandler().sendInfoMsg(BCBowMessage.FLAG_CAPTURE,
                                    Game.convertToCSList(getArena().getArenaGame().getPlayers()),
                                    new String[]{ChatColor.RED + p.getName() + ChatColor.AQUA,
                                        ChatColor.BLUE + getPlugin().getMessageHandler().getTextValue(BCBowMessage.BLUE)});
                            int capture = captures.get("red");
                            capture++;
                            captures.put("red", capture);
                            getPlugin().getScoreBoardManager().updateKills(getScoreboard(), getPlugin().getServer().getOfflinePlayer(
                                    ChatColor.RED + getPlugin().getMessageHandler().getTextValue(BCBowMessage.RED)), capture);
                            getPlugin().unlockAchievement(Achievement.CAPTURE, p,"red");
                            if (capture >= capturesToWin) {
                                getArena().getArenaGame().stopGame("Team red won!", false);
                            }
                            e.setCancelled(true);
                        }
                    } else {
                        e.setCancelled(true);
                        p.updateInventory();
                    }
                } else {
                    // A placement that is not against either flag is cancelled for game players.
                    e.setCancelled(true);
                    p.updateInventory();
                }
            } else {
                e.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent e) {
        // Damage handling is skipped outside a round so it only applies while this mode is active.
        if (events) {
            GameListener.onEntityDamage(getPlugin(), this, e);
        }
    }

    /**
     * HIGHEST priority makes this run after lower-priority handlers. A hit that would kill a game
     * player is cancelled and handled through PlayerDied, so there is no vanilla death; hits
     * between teammates are cancelled; hits on game players by anyone outside the game are
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
        if (events) {
            if (e.getDamager() instanceof Projectile) {
                Projectile pro = (Projectile) e.getDamager();
                if (pro.getShooter() instanceof Player) {
                    Player shooter = (Player) pro.getShooter();
                    if (getArena().getArenaGame().getPlayers().contains(shooter.getName())) {
                        // Arrow damage from a game player is scaled by the shared factor before
                        // any lethality check.
                        double damage = e.getDamage() * GameListener.getDamageFactor();
                        e.setDamage(damage);
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (getArena().getArenaGame().getPlayers().contains(defender.getName()) && getArena().getArenaGame().isRunning()) {
                                if ((blue.contains(shooter.getName()) && blue.contains(defender.getName())) || (red.contains(shooter.getName()) && red.contains(defender.getName()))) {
                                    e.setCancelled(true);
                                } else if (defender.getHealth() - damage <= 0) {
                                    // The projectile is removed because the event is cancelled and
                                    // the death is handled here.
                                    pro.remove();
                                    e.setCancelled(true);
                                    PlayerDied(defender, shooter);
                                }
                            } else {
                                e.setCancelled(true);
                            }
                        }

                    } else if (e.getEntity() instanceof Player) {
                        Player defender = (Player) e.getEntity();
                        if(getArena().getArenaGame().getPlayers().contains(defender.getName())){
                            e.setCancelled(true);
                        }
                    }
                } else if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if(getArena().getArenaGame().getPlayers().contains(defender.getName())){
                        e.setCancelled(true);
                    }
                }
            } else if (e.getDamager() instanceof Player) {
                Player damager = (Player) e.getDamager();
                if (getArena().getArenaGame().getPlayers().contains(damager.getName()) && getArena().getArenaGame().isRunning()) {
                    // Only the iron sword, used as the knife, deals damage, and always the fixed
                    // knife amount.
                    if (damager.getItemInHand().getType() == Material.IRON_SWORD) {
                        e.setDamage(GameListener.getKnifeDamage());
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                                if ((blue.contains(damager.getName()) && blue.contains(defender.getName())) || (red.contains(damager.getName()) && red.contains(defender.getName()))) {
                                    e.setDamage(0.0);
                                    e.setCancelled(true);
                                } else if (defender.getHealth() - GameListener.getKnifeDamage() <= 0) {
                                    e.setCancelled(true);
                                    PlayerDied(defender, damager);
                                }
                            } else {
                                e.setCancelled(true);
                            }
                        }
                    } else if (damager.getInventory().contains(Material.WOOL, 9)) {
                        // hitting while carrying the flag
                        e.setDamage(4.0);
                        // A flag carrier's wool hit always does 4 damage; a kill with it also
                        // unlocks HUMILIATOR.
                        if (e.getEntity() instanceof Player) {
                            Player defender = (Player) e.getEntity();
                            if (getArena().getArenaGame().getPlayers().contains(defender.getName())) {
                                if (defender.getHealth() - 4 <= 0) {
                                    getPlugin().unlockAchievement(Achievement.HUMILIATOR, damager);
                                    e.setCancelled(true);
                                    PlayerDied(defender, damager);
                                }
                            } else {
                                e.setCancelled(true);
                            }
                        }
                    } else {
                        // Melee with any other item from a game player is cancelled.
                        e.setCancelled(true);
                    }
                } else if (e.getEntity() instanceof Player) {
                    Player defender = (Player) e.getEntity();
                    if(getArena().getArenaGame().getPlayers().contains(defender.getName())){
                        e.setCancelled(true);
                    }
                }
            } else if (e.getEntity() instanceof Player) {
                Player defender = (Player) e.getEntity();
                if(getArena().getArenaGame().getPlayers().contains(defender.getName())){
                    e.setCancelled(true);
                }
            }
        }
    }

    @EventHandler
    public void onEntityShootBow(EntityShootBowEvent e) {
        // Like the handlers below, forwards the event to the shared GameListener logic with this
        // mode.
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

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        GameListener.onPlayerDeath(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent e) {
        GameListener.onPlayerDropItem(getPlugin(), this, e);
    }

    /**
     * Restricts interaction for game players not holding a bow: an arrow click on a block or into
     * the air runs the game info command for players with that permission, and block clicks are
     * cancelled unless the block is one of the two flags, so flags can still be broken.
     */
    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent e) {
        if (getArena().getArenaGame().getPlayers().contains(e.getPlayer().getName())) {
            Player p = e.getPlayer();
            if (e.getMaterial() != Material.BOW) {
                if (e.getAction() == Action.LEFT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    if (e.getMaterial() == Material.ARROW) {
                        if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString()))
                             getPlugin().getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
                        // The arrow click on a block returns here, so it is never cancelled below.
                        return;
                    }
                    Location block = e.getClickedBlock().getLocation();
                    // Only flag blocks stay interactive; any other clicked block is cancelled.
                    if (!LocationComparator(blueFlag, block) && !LocationComparator(redFlag, block)) {
                        e.setCancelled(true);
                    }
                } else if (e.getAction() == Action.LEFT_CLICK_AIR && e.getMaterial() == Material.ARROW) {
                    if (e.getPlayer().hasPermission(BCBowPermission.GAMEINFO.getFullPermissionString()))
                         getPlugin().getServer().dispatchCommand(e.getPlayer(), "bow gameinfo");
                } else {
                    // All other actions, such as right-clicking air, are cancelled, and the
                    // inventory is resynced when a block is held.
                    e.setCancelled(true);
                    if (e.isBlockInHand()) {
                        p.updateInventory();
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerMoveEvent(PlayerMoveEvent e) {
        // Movement, pickup, quit and projectile-hit rules all live in GameListener and are shared
        // with the other modes.
        GameListener.onPlayerMoveEvent(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerPickUpItem(PlayerPickupItemEvent e) {
        GameListener.onPlayerPickUpItem(getPlugin(), this, e);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent e) {
        GameListener.onPlayerQuit(getPlugin(), this, e);
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent e) {
        GameListener.onProjectileHitEvent(getPlugin(), this, e);
    }

    /**
     * Two locations match when they share the same world object and the same block coordinates;
     * fractions are ignored, so x 10.2 and x 10.9 both fall in block 10.
     */
    private boolean LocationComparator(Location l1, Location l2) {
        if (l1.getWorld() != l2.getWorld()) {
            return false;
        } else if (l1.getBlockX() != l2.getBlockX()) {
            return false;
        } else if (l1.getBlockY() != l2.getBlockY()) {
            return false;
        } else if (l1.getBlockZ() != l2.getBlockZ()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSuicideAllowed(Player p) {
        // Suicide is allowed for every player in this mode.
        return true;
    }
}
