/*
 * Callback type whose run method handles an inventory click event.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory;

import org.bukkit.event.inventory.InventoryClickEvent;

public abstract class InventoryClick {

    public abstract void run(InventoryClickEvent event);

}
