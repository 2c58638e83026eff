/*
 * The plugin entry point wires up bcCore, an optional database, arena persistence, game mode
 * registration, scoreboards and optional sign walls in onEnable, then hands them to the rest of
 * the plugin through getters. Core init comes first; if it fails, the plugin disables itself
 * before any field is set, so games is still null when onDisable runs. Pending arena interactions
 * are stored per player name. A left-click on a block uses up the entry and writes the clicked
 * location as an arena flag, while a left-click in air cancels it. onDisable stops each game in
 * the list and unregisters this listener.
 */
package de.bellarel.bcbow;

import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.ArenaManager;
import de.bellarel.bcbow.game.Game;
import de.bellarel.bcbow.gamemode.CaptureTheFlag;
import de.bellarel.bcbow.gamemode.FreeForAll;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bcbow.gamemode.GameModeController;
import de.bellarel.bcbow.gamemode.Infection;
import de.bellarel.bcbow.gamemode.TeamDeathmatch;
import de.bellarel.bcbow.io.GameModeSerializer;
import de.bellarel.bcbow.io.database.BCBowDatabaseIO;
import de.bellarel.bcbow.signwalls.BCBowSignWallManager;
import de.bellarel.bcbow.stats.ScoreBoardManager;
import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.achievement.BCAchievement;
import de.bellarel.bccore.achievement.BCAchievementManager;
import de.bellarel.bccore.command.BCCommand;
import de.bellarel.bccore.io.yaml.clazz.BCYamlClassIO;
import de.bellarel.bccore.io.yaml.clazz.BCYamlIOException;
import de.bellarel.bccore.message.BCMessageHandler;
import de.bellarel.bccore.utils.LocationConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Main class of bcBow
 */
public class BCBow extends BCCorePlugin implements Listener {

    private static final Logger logger = Logger.getLogger("Minecraft");
    public static final String PREFIX = "[Bow] ";
    /**
     * Passed to initCore; a bcCore older than this makes enabling abort.
     */
    private static final API_VERSION MIN_CORE_API_VERSION = API_VERSION._4;

    /**
     * Stays null when use-database is off, SQLibrary is missing or the connection throws, so
     * callers of getDbManager must handle null.
     */
    private BCBowDatabaseIO dbManager;
    private ArenaManager arenaManager;
    private GameModeController gmc;
    private ScoreBoardManager sbm;
    private ArrayList<Game> games;
    /**
     * Keyed by player name; index 0 holds the flag name as a String and index 1 the arena id, as
     * read back by onPlayerClickEvent.
     */
    private HashMap<String, Object[]> interactions;
    /**
     * Null unless bcsignwalls is both present and enabled; tryUpdateSignWalls checks this before
     * use.
     */
    private BCBowSignWallManager swm;
    private BCAchievementManager achievementManager;


    @Override
    public void onEnable() {
        // Init core
        if (!this.initCore("BellaRel Bow", new BCMessageHandler(this, getConfig().getString("language", "en"), PREFIX, ChatColor.GOLD, ChatColor.AQUA, ChatColor.GREEN, ChatColor.RED, ChatColor.AQUA), MIN_CORE_API_VERSION)) {
            logger.log(Level.WARNING, "[Bow] Error: Could not load plugin. A newer version of bcCore is needed. (at least {0})", MIN_CORE_API_VERSION.toString());
            // The return that follows matters, because no later setup should run once the plugin
            // has disabled itself.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        //Setup command executor
        this.setCommandExecutor(new BCBowCommandExecutor(this, new BCCommand[][]{BCBowCommand.values()}));

        //SQLibrary setup
        if (getConfig().getBoolean("use-database", false)) {
            // Any exception while building the database layer leaves both dbManager and
            // achievementManager null, and startup continues without them.
            if (getServer().getPluginManager().getPlugin("SQLibrary") != null) {
                try {
                    this.dbManager = new BCBowDatabaseIO(this);
                    this.achievementManager = dbManager.getAchievementManager();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Failed to establish database connection - disabling it. Error was: {0}", e.getMessage());
                }
            } else {
                logger.info("[Bow] SQLibrary plugin not found - disabling database features.");
            }
        }

        this.games = new ArrayList();
        try {
            // loadAll is used only to check whether any stored manager data exists; a second IO
            // instance then loads the entry named "manager". On a load error, a fresh ArenaManager
            // is used instead.
            if (BCYamlClassIO.getNewInstance(this, ArenaManager.class).loadAll().length > 0) {
                this.arenaManager = (ArenaManager) BCYamlClassIO.getNewInstance(this, ArenaManager.class).load("manager");
            } else {
                this.arenaManager = new ArenaManager(this);
            }
        } catch (BCYamlIOException ex) {
            logger.log(Level.WARNING, "Failed to load manager data!  Error was: {0}", ex.getMessage());
            this.arenaManager = new ArenaManager(this);
        }
        this.gmc = GameModeController.getInstance(this);
        gmc.registerGameMode(FreeForAll.class, "FreeForAll");
        gmc.registerGameMode(TeamDeathmatch.class, "TeamDeathmatch");
        gmc.registerGameMode(CaptureTheFlag.class, "CaptureTheFlag");
        gmc.registerGameMode(Infection.class, "Infection");
        this.sbm = new ScoreBoardManager(this);
        registerReadableSerializerClass(GameMode.class, new GameModeSerializer());

        //Arena
        try {
            // Load arenas if there are
            BCYamlClassIO.getNewInstance(this, Arena.class).loadAll();
        } catch (BCYamlIOException e) {
            // A failed arena load is only logged; startup still completes.
            logger.log(Level.WARNING, "Failed to load arenas! Error was: {0}", e.getMessage());
        }

        //SW
        if (getServer().getPluginManager().getPlugin("bcsignwalls") == null || !getServer().getPluginManager().isPluginEnabled("bcsignwalls")) {
            // A plugin that is installed but disabled is handled the same as a missing one.
            swm = null;
            logger.info("[Bow] SignWalls plugin not found - disabling SignWall features.");
        } else {
            swm = new BCBowSignWallManager(this);
        }


        //Events
        getServer().getPluginManager().registerEvents(this, this);

        //Global Interactions
        interactions = new HashMap<String, Object[]>();

        //Sign Updating
        tryUpdateSignWalls();

        logger.info("[Bow] bcBow enabled!");
    }

    @Override
    public void onDisable() {
        // games is still null when enabling was aborted early
        if (games != null) {
            // Iterating from the end keeps the remaining indices valid if stopping a game removes
            // it from games.
            for (int i = games.size() - 1; i >= 0; i--) {
                games.get(i).stopGame("Plugin disabled", true);
            }
        }
        HandlerList.unregisterAll(this);
        logger.info("[Bow] bcBow disabled!");
    }

    /**
     * Adds a interaction with an arena for the given player
     *
     * @param player name of the player
     * @param data   flag to be set and arena id
     */
    public void addInteraction(String player, Object[] data) {
        // Replaces any interaction already pending for this player, so only the latest request is
        // kept.
        interactions.put(player, data);
    }

    /**
     * Tries to update SignWalls if plugin bcsignwalls exist
     */
    public void tryUpdateSignWalls() {
        if (this.swm != null) {
            this.swm.getSwController().updateArenaWalls();
        }
    }

    public ArenaManager getArenaManager() {
        return this.arenaManager;
    }

    public GameModeController getGameModeController() {
        return this.gmc;
    }

    public ArrayList<String> getAllowedCmds() {
        // The config value is split on commas without trimming, and "[]" or a missing key gives no
        // entries. For example, "spawn,msg" yields [spawn, msg, bow, bw] after the head commands
        // are appended.
        ArrayList<String> cmds = new ArrayList();
        String allowed = getConfig().getString("allowedCommandsInGame", "[]");
        if (allowed != null && !allowed.equalsIgnoreCase("[]")) {
            cmds.addAll(Arrays.asList(allowed.split(",")));
        }
        // The plugin's own head commands are always allowed, with duplicates skipped.
        for (String cmd : BCBowCommand.JOIN.getHeadCommands()) {
            if (!cmds.contains(cmd)) {
                cmds.add(cmd);
            }
        }
        return cmds;
    }

    public ScoreBoardManager getScoreBoardManager() {
        return this.sbm;
    }

    public ArrayList<Game> getGames() {
        return this.games;
    }

    public BCBowDatabaseIO getDbManager() {
        return dbManager;
    }

    public BCAchievementManager getAchievementManager() {
        return achievementManager;
    }

    /**
     * Unlock an achievement asynchronously
     */
    public void unlockAchievement(final BCAchievement achievement, final OfflinePlayer p, final String... args) {
        // Does nothing without an achievement manager. Otherwise the unlock runs on a scheduler
        // worker thread, and null or empty args are replaced by an empty array.
        if (achievementManager != null) {
            this.getServer().getScheduler().runTaskAsynchronously(this, new Runnable() {
                @Override
                public void run() {
                    if (args != null && args.length != 0) {
                        achievementManager.unlock(achievement, p, args);
                    } else {
                        achievementManager.unlock(achievement, p, new String[0]);
                    }
                }
            });
        }
    }

    //Events
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        // Only names listed as authors in the plugin description get the version message.
        if (getDescription().getAuthors().contains(e.getPlayer().getName())) {
            e.getPlayer().sendMessage("" + ChatColor.GOLD + ChatColor.BOLD + PREFIX + "" + ChatColor.AQUA + ChatColor.BOLD + "This server runs bcBow version " + getDescription().getVersion() + "!");
        }
        // Reminds players who are allowed to set the lobby spawn that it is still unset.
        if (arenaManager.getLobbySpawn() == null && e.getPlayer().hasPermission(BCBowPermission.SETLOBBYSPAWN.getFullPermissionString())) {
            this.getMessageHandler().sendErrorMsg(BCBowMessage.LOBBYSPAWN_NOT_SET, e.getPlayer());
        }
    }

    @EventHandler
    public void onPlayerClickEvent(PlayerInteractEvent e) {
        if (e.getAction() == Action.LEFT_CLICK_BLOCK) {
            if (interactions.containsKey(e.getPlayer().getName())) { //Contains interaction?
                // Slot 1 of the stored array is the arena id, unboxed to an int.
                int arena = (int) interactions.get(e.getPlayer().getName())[1];
                if (arenaManager.getArena(arena) == null) {
                    this.getMessageHandler().sendErrorMsg(BCBowMessage.ERROR, e.getPlayer());
                    logger.log(Level.WARNING, "[Bow] {0} tried to execute an interaction on a not existing arena! Maybe the arena was removed... cancelling interaction.", new Object[]{e.getPlayer().getName()});
                } else {
                    // The block's location is converted to a string and stored as the value of the
                    // flag named in slot 0.
                    arenaManager.setFlag(e.getPlayer(), arenaManager.getArena(arena), (String) interactions.get(e.getPlayer().getName())[0], LocationConverter.getString(e.getClickedBlock().getLocation()));
                }
                // The entry is removed whether or not the arena still existed, so one block click
                // always ends the interaction.
                interactions.remove(e.getPlayer().getName());
                // Cancelling stops the click that set the flag from also acting on the block.
                e.setCancelled(true);
            }
        } else if (e.getAction() == Action.LEFT_CLICK_AIR) {
            if (interactions.containsKey(e.getPlayer().getName())) { //Contains interaction?
                // A click in air only cancels the pending interaction; the event itself is not
                // cancelled.
                this.getMessageHandler().sendInfoMsg(BCBowMessage.ACTION_CANCELLED, e.getPlayer());
                interactions.remove(e.getPlayer().getName());
            }
        }
    }
}
