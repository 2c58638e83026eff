/*
 * Defines the fifteen achievements of bcBow, each pairing a title message with a description
 * message that the achievement framework reads through the BCAchievement methods. StatsManager
 * reports values().length as the number of achievements a player can reach, so each constant added
 * or removed changes that total.
 */
package de.bellarel.bcbow.stats;

import de.bellarel.bcbow.BCBowMessage;
import de.bellarel.bccore.achievement.BCAchievement;
import de.bellarel.bccore.message.BCMessage;

/**
 * The achievements of bcBow, each with its title and description
 */
public enum Achievement implements BCAchievement {

    FIRST_GAME(BCBowMessage.AC_FIRST_GAME_TITLE, BCBowMessage.AC_FIRST_GAME_DESC),
    FIRST_KILL(BCBowMessage.AC_FIRST_KILL_TITLE, BCBowMessage.AC_FIRST_KILL_DESC),
    FIRST_BLOOD(BCBowMessage.AC_FIRST_BLOOD_TITLE, BCBowMessage.AC_FIRST_BLOOD_DESC),
    UNBELIEVABLE(BCBowMessage.AC_UNBELIEVABLE_TITLE, BCBowMessage.AC_UNBELIEVABLE_DESC),
    GODLIKE(BCBowMessage.AC_GODLIKE_TITLE, BCBowMessage.AC_GODLIKE_DESC),
    DENIER(BCBowMessage.AC_DENIER_TITLE, BCBowMessage.AC_DENIER_DESC),
    HUMILIATOR(BCBowMessage.AC_HUMILIATOR_TITLE, BCBowMessage.AC_HUMILIATOR_DESC),
    SNIPER(BCBowMessage.AC_SNIPER_TITLE, BCBowMessage.AC_SNIPER_DESC),
    REVENGE(BCBowMessage.AC_REVENGE_TITLE, BCBowMessage.AC_REVENGE_DESC),
    CAPTURE(BCBowMessage.AC_CAPTURE_TITLE, BCBowMessage.AC_CAPTURE_DESC),
    WIN_FFA(BCBowMessage.AC_WIN_FFA_TITLE, BCBowMessage.AC_WIN_FFA_DESC),
    WIN_TDM(BCBowMessage.AC_WIN_TDM_TITLE, BCBowMessage.AC_WIN_TDM_DESC),
    WIN_CTF(BCBowMessage.AC_WIN_CTF_TITLE, BCBowMessage.AC_WIN_CTF_DESC),
    WIN_INF(BCBowMessage.AC_WIN_INF_TITLE, BCBowMessage.AC_WIN_INF_DESC),
    DRAW(BCBowMessage.AC_DRAW_TITLE, BCBowMessage.AC_DRAW_DESC);

    private final BCBowMessage title;
    private final BCBowMessage description;

    private Achievement(BCBowMessage title, BCBowMessage description) {
        this.title = title;
        this.description = description;
    }

    @Override
    public BCMessage getTitle() {
        // Returned as the general BCMessage type; StatsManager turns it into text through the
        // message handler.
        return title;
    }

    @Override
    public BCMessage getDescription() {
        // showAchievements fills this description with the arguments stored for each unlock, so
        // its placeholders must match those arguments.
        return description;
    }
}
