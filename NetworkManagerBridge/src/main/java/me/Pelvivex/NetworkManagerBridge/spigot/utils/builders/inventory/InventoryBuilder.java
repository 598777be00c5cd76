package me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory;

import java.util.HashMap;
import java.util.Map;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Builds one menu inventory and keeps the click action of each slot. Without a holder of its
 * own the inventory is held by the builder, which is how the shared listener recognises its
 * menus: every click in them is cancelled, and a click on a menu slot runs that slot's action.
 */
public class InventoryBuilder implements InventoryHolder {

    private static final Listener listener = new Listener() {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (event.getInventory().getHolder() instanceof InventoryBuilder) {
                event.setCancelled(true);
                // Raw slots below the menu's size are the menu's own; the player's inventory follows.
                InventoryClick click = ((InventoryBuilder) event.getInventory().getHolder()).clicks.get(event.getRawSlot());
                if (click != null) {
                    click.run(event);
                }
            }
        }
    };

    private final Inventory inventory;
    private final Map<Integer, InventoryClick> clicks = new HashMap<>();

    public InventoryBuilder(InventoryHolder holder, int size, String title) {
        this.inventory = Bukkit.createInventory(holder != null ? holder : this, size, NetworkManagerBridge.getInstance().format(title));
    }

    public InventoryBuilder setItem(int slot, ItemStack item) {
        inventory.setItem(slot, item);
        return this;
    }

    public InventoryBuilder setItem(int slot, ItemStack item, InventoryClick click) {
        inventory.setItem(slot, item);
        clicks.put(slot, click);
        return this;
    }

    /**
     * Returns the inventory built so far; every call returns the same live inventory.
     */
    public Inventory create() {
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public static Listener getListener() {
        return listener;
    }

}
