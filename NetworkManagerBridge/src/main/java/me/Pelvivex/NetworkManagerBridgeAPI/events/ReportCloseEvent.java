/*
 * A Bukkit event that wraps one Punishment; its cancelled flag starts false and is changed only
 * through setCancelled.
 */
package me.Pelvivex.NetworkManagerBridgeAPI.events;

import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called before a report is closed from the reports menu. Cancelling it keeps the report open.
 */
public class ReportCloseEvent extends Event implements Cancellable {

    /**
     * Bukkit looks up a static getHandlerList on each event class, so every instance shares this
     * one list, which getHandlers also returns.
     */
    private static final HandlerList handlers = new HandlerList();
    private final Punishment punishment;
    private boolean cancelled;

    public ReportCloseEvent(Punishment punishment) {
        this.punishment = punishment;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
