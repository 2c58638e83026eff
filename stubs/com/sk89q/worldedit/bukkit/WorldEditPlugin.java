/*
 * Stand-in for the WorldEdit plug-in, which is not to be had here: it keeps each
 * player's selection (set from the console with "sel").
 */
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.bukkit.selections.Selection;

import java.util.HashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin {

    private final HashMap<String, Selection> selections = new HashMap<>();

    public Selection getSelection(Player player) {
        return selections.get(player.getName());
    }

    public void setSelection(Player player, Selection selection) {
        selections.put(player.getName(), selection);
    }
}
