/*
 * Lists the plugin's subcommands. Each constant carries its usage text, required permission, help
 * message, argument-count bounds and three flags that bcCore's command handling reads through
 * BCCommand. The constructor takes its values in a fixed order (usage, permission, help, min, max,
 * arenaArg, checkRunningGame, mustBePlayer), so new constants must follow that same order. Every
 * constant answers to the head commands "bow" and "bw". getName returns the lower-case constant
 * name, except for HELP_FLAGS.
 */
package de.bellarel.bcbow;

import de.bellarel.bccore.command.BCCommand;
import de.bellarel.bccore.message.BCMessage;
import de.bellarel.bccore.permission.BCPermission;

/**
 * Contains the commands of bcBow
 */
public enum BCBowCommand implements BCCommand {
    //Global Permission
    VOTE("/bow vote", BCBowPermission.VOTE, BCBowMessage.DESC_VOTE, 0, 0, false, false, true),
    ZOMBIE("/bow zombie", BCBowPermission.ZOMBIE, BCBowMessage.DESC_ZOMBIE, 0, 0, false, false, true),
    /**
     * JOIN needs exactly one argument, which is flagged as an arena reference.
     * BCBow.getAllowedCmds reads its head commands so that players in a game can still use them.
     */
    JOIN("/bow join <name|id>", BCBowPermission.JOIN, BCBowMessage.DESC_JOIN, 1, 1, true, false, true),
    LEAVE("/bow leave", BCBowPermission.LEAVE, BCBowMessage.DESC_LEAVE, 0, 0, false, false, true),
    /**
     * Both START arguments are optional, so anywhere from zero to two are accepted.
     */
    START("/bow start [time] [name|id]", BCBowPermission.START, BCBowMessage.DESC_START, 0, 2, false, false, true),
    STOP("/bow stop [name|id]", BCBowPermission.STOP, BCBowMessage.DESC_STOP, 0, 1, false, false, false),
    KICK("/bow kick <player>", BCBowPermission.KICK, BCBowMessage.DESC_KICK, 1, 1, false, false, false),
    SUICIDE("/bow suicide", BCBowPermission.SUICIDE, BCBowMessage.DESC_SUICIDE, 0, 0, false, false, true),
    /**
     * CREATEGAME is one of the constants with both arenaArg and checkRunningGame set; the second
     * argument, the mode, is optional.
     */
    CREATEGAME("/bow creategame <name|id> [mode]", BCBowPermission.CREATEGAME, BCBowMessage.DESC_CREATEGAME, 1, 2, true, true, true),
    CREATE("/bow create [name]", BCBowPermission.CREATE, BCBowMessage.DESC_CREATE, 0, 1, false, false, true),
    REMOVE("/bow remove <name|id>", BCBowPermission.REMOVE, BCBowMessage.DESC_REMOVE, 1, 1, true, true, false),
    GAMEINFO("/bow gameinfo [name|id]", BCBowPermission.GAMEINFO, BCBowMessage.DESC_GAMEINFO, 0, 1, false, false, false),
    ARENAINFO("/bow arenainfo <name|id>", BCBowPermission.ARENAINFO, BCBowMessage.DESC_ARENAINFO, 1, 1, true, false, false),
    //DB Commands
    STATS("/bow stats [player]", BCBowPermission.STATS, BCBowMessage.DESC_STATS, 0, 1, false, false, false),
    GAMEHISTORY("/bow gamehistory [page]", BCBowPermission.GAMEHISTORY, BCBowMessage.DESC_GAMEHISTORY, 0, 1, false, false, false),
    TOP("/bow top [page]", BCBowPermission.TOP, BCBowMessage.DESC_TOP, 0, 1, false, false, false),
    ACHIEVEMENTS("/bow achievements [player]", BCBowPermission.ACHIEVEMENTS, BCBowMessage.DESC_ACHIEVEMENTS, 0, 1, false, false, false),
    //Arena permissions
    SELECT("/bow select <name|id>", BCBowPermission.SELECT, BCBowMessage.DESC_SELECT, 1, 1, true, false, true),
    LISTARENAS("/bow listarenas", BCBowPermission.LISTARENAS, BCBowMessage.DESC_LISTARENAS, 0, 0, false, false, false),
    ADDSPAWN("/bow addspawn <spawngroup>", BCBowPermission.ADDSPAWN, BCBowMessage.DESC_ADDSPAWN, 1, 1, false, false, true),
    REMOVESPAWN("/bow removespawn <spawngroup> <spawn-id>", BCBowPermission.REMOVESPAWN, BCBowMessage.DESC_REMOVESPAWN, 2, 2, false, false, false),
    ADDSPAWNGROUP("/bow addspawngroup <arena-name|arena-id>", BCBowPermission.ADDSPAWNGROUP, BCBowMessage.DESC_ADDSPAWNGROUP, 1, 1, true, true, false),
    REMOVESPAWNGROUP("/bow removespawngroup <id>", BCBowPermission.REMOVESPAWNGROUP, BCBowMessage.DESC_REMOVESPAWNGROUP, 1, 1, false, false, false),
    LISTSPAWNS("/bow listspawns <spawngroup>", BCBowPermission.LISTSPAWN, BCBowMessage.DESC_LISTSPAWN, 1, 1, false, false, false),
    LISTSPAWNGROUPS("/bow listspawngroups [arena-name|arena-id]", BCBowPermission.LISTSPAWNGROUPS, BCBowMessage.DESC_LISTSPAWNGROUPS, 0, 1, false, false, false),
    /**
     * ADDGAMEMODE takes exactly three arguments: the arena, the GameMode name and the spawngroup
     * ids.
     */
    ADDGAMEMODE("/bow addgamemode <arena-name|arena-id> <GameMode> <spawngroup-ids>", BCBowPermission.ADDGAMEMODE, BCBowMessage.DESC_ADDGAMEMODE, 3, 3, true, true, false),
    SETNAME("/bow setname <name|id> <newName>", BCBowPermission.SETNAME, BCBowMessage.DESC_SETNAME, 2, 2, true, true, false),
    SETLOBBYSPAWN("/bow setlobbyspawn [arena-name|arena-id]", BCBowPermission.SETLOBBYSPAWN, BCBowMessage.DESC_SETLOBBYSPAWN, 0, 1, false, false, true),
    /**
     * FLAG takes two or three arguments because the flag value is optional.
     */
    FLAG("/bow flag <name|id> <flag> [value]", BCBowPermission.FLAG, BCBowMessage.DESC_FLAG, 2, 3, true, true, true),
    //Core Command permissions
    RELOAD("/bow reload [id]", BCBowPermission.RELOAD, BCBowMessage.DESC_RELOAD, 0, 1, false, false, false),
    SAVE("/bow save [name|id]", BCBowPermission.SAVE, BCBowMessage.DESC_SAVE, 0, 1, true, true, false),
    //SignWall Commands
    LOBBYWALL("/bow lobbywall [startId]", BCBowPermission.LOBBYWALL, BCBowMessage.DESC_LOBBYWALL, 0, 1, false, false, true),
    //Arena status
    ENABLE("/bow enable <name|id>", BCBowPermission.ENABLE, BCBowMessage.DESC_ENABLE, 1, 1, true, true, false),
    DISABLE("/bow disable <name|id>", BCBowPermission.DISABLE, BCBowMessage.DESC_DISABLE, 1, 1, true, true, false),
    //help
    HELP_FLAGS("/bow help flags", BCBowPermission.FLAG, BCBowMessage.DESC_HELP_FLAGS, 1, 1, false, false, false);

    /**
     * The usage text shown by getCommandHelp; argument limits come from minArgs and maxArgs, not
     * from this string.
     */
    private final String cmd;
    /**
     * For START, minArgs and maxArgs are 0 and 2, matching its two optional parameters.
     */
    private final int minArgs;
    private final int maxArgs;
    private final BCBowPermission perm;
    private final BCBowMessage helpMessage;
    /**
     * Marks that the command's argument names an arena by name or id.
     */
    private final boolean arenaArg;
    /**
     * Set for commands that change an arena, such as CREATEGAME, REMOVE, SETNAME and FLAG.
     */
    private final boolean checkRunningGame;
    /**
     * Set for commands that need a player sender, such as JOIN, ADDSPAWN and LOBBYWALL.
     */
    private final boolean mustBePlayer;

    private BCBowCommand(String cmd, BCBowPermission perm, BCBowMessage helpMessage, int minArgs, int maxArgs, boolean arenaArg, boolean checkRunningGame, boolean mustBePlayer) {
        this.cmd = cmd;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.perm = perm;
        this.helpMessage = helpMessage;
        this.arenaArg = arenaArg;
        this.checkRunningGame = checkRunningGame;
        this.mustBePlayer = mustBePlayer;
    }

    @Override
    public int getMinArgs() {
        return minArgs;
    }

    @Override
    public int getMaxArgs() {
        return maxArgs;
    }

    @Override
    public boolean hasArenaArg() {
        return arenaArg;
    }

    @Override
    public boolean isCheckRunningGame() {
        return checkRunningGame;
    }

    @Override
    public String getCommandHelp() {
        return cmd;
    }

    /**
     * Every constant returns the same two aliases, in a new array on each call.
     */
    @Override
    public String[] getHeadCommands() {
        return new String[]{"bow", "bw"};
    }

    @Override
    public BCMessage getHelpMessage() {
        return helpMessage;
    }

    @Override
    public String getName() {
        // HELP_FLAGS is exposed as "help", matching its usage "/bow help flags", where "flags"
        // fills its one required argument.
        if (this == HELP_FLAGS) {
            return "help";
        }
        // Other constants use their enum name in lower case; for example, ADDSPAWNGROUP becomes
        // "addspawngroup".
        return name().toLowerCase();
    }

    @Override
    public BCPermission[] getRequiredPermissions() {
        // Each command needs exactly one permission; HELP_FLAGS reuses the FLAG permission.
        return new BCPermission[]{perm};
    }

    @Override
    public boolean isMustBePlayer() {
        return mustBePlayer;
    }
}
