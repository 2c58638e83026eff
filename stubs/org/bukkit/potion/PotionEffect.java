/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) potion effect on a player.
 */
package org.bukkit.potion;

/**
 * Unlike Bukkit's effect, it has no ambient or particle flags.
 */
public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + " (" + duration / 20 + "s)";
    }
}
