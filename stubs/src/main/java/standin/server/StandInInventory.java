// Stand-in for the Bukkit server's inventories: a titled row of slots (chest menus and players' own inventories).
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public StandInInventory(InventoryHolder holder, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title == null ? "Chest" : title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Stores the caller's ItemStack itself, so later changes to it show in the slot; Bukkit's
        // server copies the item when it is set.
        items[index] = item;
    }

    @Override
    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(getContents()).iterator();
    }

    /** The title line and one line per non-empty slot, as the server prints them. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add("\"" + title + "\" (" + items.length + " slots)");
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder("  slot " + i + ": " + item.getType() + " x" + item.getAmount());
            if (item.getDurability() != 0) {
                line.append(" durability ").append(item.getDurability());
            }
            if (item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                if (meta.hasDisplayName()) {
                    line.append(" name \"").append(meta.getDisplayName()).append('"');
                }
                if (meta.hasLore()) {
                    line.append(" lore ").append(meta.getLore());
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** A player's own inventory (36 slots). */
    public static class OfPlayer extends StandInInventory implements PlayerInventory {
        public OfPlayer(HumanEntity owner) {
            super(owner, 36, "container.inventory");
        }

        @Override
        public HumanEntity getHolder() {
            return (HumanEntity) super.getHolder();
        }
    }
}
