/*
 * Shows a paged chest menu of the tags known for this server and lets a player pick one.
 * openTagsGUI fills up to 45 slots per page from the cached tag collection, and puts Previous,
 * Close and Next items in the bottom row. onClick, registered as a listener, recognises the menu
 * by its title and cancels every listed click action so nothing can be moved. It then pages,
 * closes or applies the clicked tag. The page number travels only in the title, so openTagsGUI's
 * title format and onClick's parsing must stay in step.
 */
package me.Pelvivex.NetworkManagerBridge.menus;

import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TagsGUI implements Listener {

    /**
     * Plugin instance that gives access to the cache, config and messages; it is set once in the
     * constructor.
     */
    private NetworkManagerBridge networkManagerBridge;

    public TagsGUI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }



    /**
     * Returns the first empty slot among 0 to 44 (the top five rows), or -1 once all 45 are
     * filled. Slots 45 to 53 hold the navigation items and are never returned. Each page adds at
     * most 45 tags to a fresh inventory, so items land in the order they are added.
     */
    private int getAvailableSlot(Inventory inv) {
        for (Integer available : new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44})
            if (inv.getItem(available) == null)
                return available;
        return -1;
    }



    /**
     * Builds and opens page `page` (1-based) for p. The page value is not range-checked here; the
     * calls from onClick keep it within 1 and getMaxPages().
     */
    public void openTagsGUI(Player p, int page) {
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        int max_page = getMaxPages();
        // The title embeds the page and page count, e.g. 'TagsGUI (2/3)'. onClick recovers the
        // page from the text between '(' and '/', so changing this format breaks paging.
        Inventory inventory = new InventoryBuilder(null, 54, "&cTagsGUI ("+page+"/"+max_page +")")
                .setItem(45, new ItemBuilder(Material.ARROW).name("Previous").build())
                .setItem(49, new ItemBuilder(Material.BOOK).name("Close").build())
                .setItem(53, new ItemBuilder(Material.ARROW).name("Next").build())
                .create();
        // Page n covers tag indexes (n-1)*45 up to n*45 exclusive, e.g. page 2 covers 45 to 89.
        int min = (page - 1) * 45;
        int max = page * 45;
        for (int j = min; j < max; j++) {
            // Indexes past the end of the list are skipped, so the last page may be partly empty.
            // The tags are re-read and copied to an array on each pass, so the order is the
            // collection's iteration order.
            if (j < cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).size()) {
                Tag[] tags = cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).toArray(new Tag[0]);
                Tag tag = tags[j];
                // The lore carries the tag's display text, then its description. onClick later
                // looks the tag up by this item's name after colour codes are stripped.
                ItemStack item = new ItemBuilder(Material.NAME_TAG).name("&o" + tag.getName()).lore(tag.getTag()).lore(tag.getDescription()).build();
                inventory.setItem(getAvailableSlot(inventory), item);
            }
        }
        p.openInventory(inventory);
    }

    /**
     * Receives clicks for every inventory, but acts only when the top inventory's title starts
     * with the coloured 'TagsGUI (' prefix.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if(e.getWhoClicked() == null) return;
        if(e.getAction() == null) return;
        if(e.getCurrentItem() == null) return;
        Player p = (Player) e.getWhoClicked();
        if(e.getInventory().getName().startsWith("§cTagsGUI (")) {
            // Worked example: the title '§cTagsGUI (2/3)' splits on '(' to give '2/3)', then on
            // '/' to give '2'.
            int page = Integer.parseInt(e.getInventory().getName().split(Pattern.quote("("))[1].split(Pattern.quote("/"))[0]);
            CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
            // Every listed action is cancelled and the client's view resynced, so items can't be
            // taken, dropped or placed while this menu is open. The click is still handled below.
            switch(e.getAction()){
                case CLONE_STACK:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case COLLECT_TO_CURSOR:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case DROP_ALL_CURSOR:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case DROP_ALL_SLOT:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case DROP_ONE_CURSOR:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case DROP_ONE_SLOT:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case HOTBAR_MOVE_AND_READD:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case HOTBAR_SWAP:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case MOVE_TO_OTHER_INVENTORY:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case NOTHING:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PICKUP_ALL:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PICKUP_HALF:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PICKUP_ONE:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PICKUP_SOME:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PLACE_ALL:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PLACE_ONE:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case PLACE_SOME:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case SWAP_WITH_CURSOR:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
                case UNKNOWN:
                    e.setCancelled(true);
                    p.updateInventory();
                    break;
            }
            // Only items with a display name can be navigation buttons or tags; any other item
            // ends the handling after the cancel above.
            if(!e.getCurrentItem().hasItemMeta()) return;
            if(!e.getCurrentItem().getItemMeta().hasDisplayName()) return;

            switch(ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())) {
                case "Next":
                    // Next and Previous stay within 1..getMaxPages(), so a click at either end
                    // does nothing.
                    if(page < getMaxPages()) {
                        openTagsGUI(p, page + 1);
                    }
                    break;
                case "Previous":
                    if(page > 1) {
                        openTagsGUI(p, page - 1);
                    }
                    break;
                case "Close":
                    p.closeInventory();
                    break;
                default:
                    String name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
                    // Looks the tag up by its colour-stripped name, under the server name taken
                    // from config.
                    Tag tag = cachedTags.getTag(name, getNetworkManagerBridge().getConfigManager().getServerName());
                    // A named item that is no tag here, e.g. one in the player's own inventory.
                    if(tag == null) break;
                    // Any of three permission nodes allows the change: the tag-specific node, the
                    // tag wildcard or the network-wide wildcard.
                    if(p.hasPermission("networkmanager.tag."+name) || p.hasPermission("networkmanager.tag.*") || p.hasPermission("networkmanager.*")) {
                        // Stores the chosen tag's id on the cached player object for this UUID;
                        // the menu stays open.
                        getNetworkManagerBridge().getPlayer(p.getUniqueId()).setTagid(tag.getId());
                        Methods.msg(p, getNetworkManagerBridge().getMessage("lang_prefix")+" &7You changed your tag to: "+tag.getTag());
                    } else {
                        Methods.msg(p, getNetworkManagerBridge().getMessage("lang_prefix") +" "+ getNetworkManagerBridge().getMessage("lang_nopermission"));
                    }
                    break;
            }
        }
    }

    /**
     * Counts pages as size/45 + 1 by subtracting 45 while the count is still zero or more. For
     * example, 0 tags give 1, 44 give 1, 45 give 2 and 90 give 3, so the result is at least 1.
     */
    private int getMaxPages() {
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        int i = cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).size();
        int max_page = 0;
        while (i >= 0) {
            i = i-45;
            max_page++;
        }
        return max_page;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
