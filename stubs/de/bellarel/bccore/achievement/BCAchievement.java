/*
 * Stand-in for bcCore's achievement (bcCore is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bccore.achievement;

public interface BCAchievement {

    de.bellarel.bccore.message.BCMessage getTitle();

    de.bellarel.bccore.message.BCMessage getDescription();
}
