/*
 * Stand-in for bcCore's achievement (bcCore is not to be had here): a plug-in's
 * achievement, kept in the database by its name, shown with its title and its
 * description (filled with the arguments it was unlocked with).
 */
package de.bellarel.bccore.achievement;

import de.bellarel.bccore.message.BCMessage;

public interface BCAchievement {

    /** @return the name the achievement is stored under (an enum's constant name) */
    String name();

    BCMessage getTitle();

    BCMessage getDescription();
}
