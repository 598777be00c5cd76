// Stand-in for the Bukkit API: a human in the world, with inventories.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
    UUID getUniqueId();

    World getWorld();

    @Override
    PlayerInventory getInventory();

    void openInventory(Inventory inventory);

    void closeInventory();
}
