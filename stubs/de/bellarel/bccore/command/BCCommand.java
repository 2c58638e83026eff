/*
 * Stand-in for bcCore's command (bcCore is not to be had here): a sub command of
 * a plug-in's head commands, with its argument counts, permissions and help.
 */
package de.bellarel.bccore.command;

import de.bellarel.bccore.message.BCMessage;
import de.bellarel.bccore.permission.BCPermission;

public interface BCCommand {

    int getMinArgs();

    int getMaxArgs();

    boolean hasArenaArg();

    boolean isCheckRunningGame();

    String getCommandHelp();

    String[] getHeadCommands();

    BCMessage getHelpMessage();

    String getName();

    BCPermission[] getRequiredPermissions();

    boolean isMustBePlayer();
}
