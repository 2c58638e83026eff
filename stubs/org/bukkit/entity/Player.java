/*
 * Stand-in for a player of the Minecraft server (Bukkit 1.8): name, offline UUID,
 * op and permissions, health, food, exp, level, game mode, potion effects,
 * inventory and scoreboard. What a player is sent is printed as "[to NAME] text".
 */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends Entity implements CommandSender, OfflinePlayer {

    private final String name;
    private final boolean op;
    private boolean online = true;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20;
    private int foodLevel = 20;
    private float exp;
    private int level;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard;
    private int teleports;

    public Player(Server server, String name, boolean op, Location location) {
        super(server, location);
        this.name = name;
        this.op = op;
        this.scoreboard = server.getScoreboardManager().getMainScoreboard();
    }

    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return offlineUUID(name);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Ops have every permission but those that default to false; others what plugin.yml gives them. */
    @Override
    public boolean hasPermission(String node) {
        // Only the exact texts true, op and not op are read, and a node declared in plugin.yml
        // without a default is stored as the text null, so it is denied even to ops here; Bukkit
        // gives such a node to ops and also reads spellings such as notop.
        String def = server.getPluginManager().getPermissionDefault(node);
        if (def == null || def.equals("op")) {
            return op;
        }
        return def.equals("true") || (def.equals("not op") && !op);
    }

    @Override
    public void sendMessage(String message) {
        if (online) {
            server.print("[to " + name + "] " + message);
        }
    }

    @Override
    public boolean teleport(Location l) {
        teleports++;
        return super.teleport(l);
    }

    /** @return how often the player was teleported, to tell whether a handler moved them */
    public int getTeleports() {
        return teleports;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand() {
        return inventory.getItemInHand();
    }

    /**
     * Does nothing here; Bukkit resends the inventory to the client.
     */
    public void updateInventory() {
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20, was " + health);
        }
        this.health = health;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        // Replaces any effect of the same type and returns true whatever force is; Bukkit returns
        // false and keeps the old effect when force is false.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    /**
     * Does nothing here; Bukkit plays the sound to the player.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }
}
