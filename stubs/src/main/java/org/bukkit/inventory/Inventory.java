// Stand-in for the Bukkit API: a container of item slots (1.8-1.12 API, with getName()/getTitle()).
package org.bukkit.inventory;

public interface Inventory extends Iterable<ItemStack> {
    int getSize();

    String getName();

    String getTitle();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    void clear();

    InventoryHolder getHolder();
}
