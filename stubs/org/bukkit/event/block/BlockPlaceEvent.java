/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) block placed by a player against another block.
 */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's event, keeps no replaced block state or build permission.
 */
public class BlockPlaceEvent extends Event {

    private final Block block;
    private final Block against;
    private final ItemStack itemInHand;
    private final Player player;

    public BlockPlaceEvent(Block block, Block against, ItemStack itemInHand, Player player) {
        this.block = block;
        this.against = against;
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public Block getBlock() {
        return block;
    }

    public Block getBlockAgainst() {
        return against;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public Player getPlayer() {
        return player;
    }
}
