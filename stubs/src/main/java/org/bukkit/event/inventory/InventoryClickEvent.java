// Stand-in for the Bukkit API: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Inventory inventory;
    private final HumanEntity whoClicked;
    private final int rawSlot;
    private final ClickType click;
    private final InventoryAction action;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, HumanEntity whoClicked, int rawSlot, ClickType click, InventoryAction action) {
        this.inventory = inventory;
        this.whoClicked = whoClicked;
        this.rawSlot = rawSlot;
        this.click = click;
        this.action = action;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Inventory getClickedInventory() {
        // Any raw slot outside the top inventory, negative ones included, gives the player's
        // inventory, whereas Bukkit returns null for a click outside the window.
        return rawSlot >= 0 && rawSlot < inventory.getSize() ? inventory : whoClicked.getInventory();
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public int getSlot() {
        return rawSlot < inventory.getSize() ? rawSlot : rawSlot - inventory.getSize();
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        int slot = getSlot();
        return slot >= 0 && slot < clicked.getSize() ? clicked.getItem(slot) : null;
    }

    public InventoryAction getAction() {
        return action;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
