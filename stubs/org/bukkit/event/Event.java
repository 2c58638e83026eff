/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) event; the server does the
 * action of an event only when no handler cancelled it.
 */
package org.bukkit.event;

/**
 * Bukkit's Event has no cancel flag; only events that implement Cancellable have one.
 */
public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
