/*
 * Stand-in for bcCore's own messages (bcCore is not to be had here); their texts
 * lie in bcCore's lang/<language>.yml.
 */
package de.bellarel.bccore.message;

public enum CoreMessage implements BCMessage {

    MUST_BE_EXECUTED_AS_PLAYER,
    CORRECT_USAGE,
    NO_PERMISSION,
    UNKNOWN_COMMAND,
    AVAILABLE_COMMANDS,
    ACHIEVEMENT_UNLOCKED;

    @Override
    public String getId() {
        return name().toLowerCase();
    }
}
