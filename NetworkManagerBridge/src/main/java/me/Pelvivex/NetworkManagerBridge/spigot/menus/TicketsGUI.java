/*
 * Presents the cached tickets in a paged chest menu, plus a small per-ticket manager menu that
 * opens or closes a ticket. getTicketsGUI builds up to 45 ticket books per page with navigation in
 * the bottom row. Clicking a book reads its ID from the first lore line and opens
 * getManagerTicketGUI for that id. onClick cancels all listed click actions in either menu, then
 * routes by title. Page numbers and ticket ids travel only in titles and lore and are parsed back
 * out, so those formats and the parsing must change together.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTickets;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tickets.Ticket;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jsoup.Jsoup;

public class TicketsGUI implements Listener {

    private NetworkManagerBridge networkManagerBridge;

    public TicketsGUI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Returns the first empty slot among 0 to 44, or -1 once they are all filled. The bottom row,
     * 45 to 53, is left to the navigation items.
     */
    private int getAvailableSlot(Inventory inv) {
        for (Integer available : new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
                20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44})
            if (inv.getItem(available) == null)
                return available;
        return -1;
    }

    /**
     * The page count is tickets/45 + 1, found by subtracting 45 while the count is zero or more.
     * For example, 0 tickets give 1 page, 45 give 2 and 100 give 3, so the result is at least 1.
     */
    private int getMaxPages() {
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        int i = cachedTickets.getTickets().size();
        int max_page = 0;
        while (i >= 0) {
            i = i-45;
            max_page++;
        }
        return max_page;
    }

    /**
     * Builds page `page` (1-based) of the ticket list without opening it; callers open the
     * returned inventory.
     */
    public Inventory getTicketsGUI(Integer page) {
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        int max_pages = getMaxPages();
        // Page n shows ticket indexes (n-1)*45 to n*45 - 1, e.g. page 3 covers 90 to 134.
        int min = (page - 1) * 45;
        int max = page * 45;
        // The title, e.g. 'TicketsGUI (2/3)', is how onClick recognises this menu and reads the
        // current page.
        Inventory inventory = new InventoryBuilder(null, 54, "&cTicketsGUI (" + page + "/" + max_pages + ")")
                .setItem(45, new ItemBuilder(Material.ARROW).name("Previous").build())
                .setItem(49, new ItemBuilder(Material.BOOK).name("Close").build())
                .setItem(53, new ItemBuilder(Material.ARROW).name("Next").build())
                .create();
        for (int j = min; j < max; j++) {
            if (j < cachedTickets.getTickets().size()) {
                // The map's values are copied to an array on each pass and indexed by position, so
                // the display order is the map's iteration order.
                Ticket[] tickets = cachedTickets.getTickets().values().toArray(new Ticket[0]);
                Ticket ticket = tickets[j];
                ItemStack i = new ItemBuilder(Material.BOOK)
                        .name("&7Title: &c" + ticket.getTitle())
                        .lore("&7ID: &c#" + ticket.getId())
                        .lore("&7Created by: &c" + cachedPlayer.getPlayer(ticket.getCreator()).getUserName())
                        .lore("&7Message: &c" + Jsoup.parse(ticket.getMessage()).text())
                        .lore("&7Created on: &c" + format(ticket.getCreation()))
                        .lore("&7Priority: &c" + getPriority(ticket.getPriority()).getPriorityname())
                        .lore("&7Laste Updated: &c" + format(ticket.getLast_update()))
                        .build();
                // The assignee line is added only when one is set. The status line follows, built
                // again from the finished item.
                if (ticket.getAssigned_to() != null)
                    i = new ItemBuilder(i).lore("&7Assigned To: &c" + ticket.getAssigned_to()).build();
                i = new ItemBuilder(i)
                        .lore("&7Status: &c" + (ticket.isActive() ? "&aOpen" : "&cClosed"))
                        .build();
                // Slots fill from the top-left in loop order.
                inventory.setItem(getAvailableSlot(inventory), i);
            }
        }
        return inventory;
    }



    /**
     * Returns a 27-slot manager menu for the ticket whose id equals ticketid, or null when no
     * cached ticket matches. The loop keeps scanning after a match, so with repeated ids the last
     * match wins.
     */
    public Inventory getManagerTicketGUI(Integer ticketid) {
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        Inventory inventory = null;
        for(Ticket ticket : cachedTickets.getTickets().values()) {
            if (ticketid.equals(ticket.getId())) {
                // The title ends in '#id', which onClick splits on '#' to get the ticket back.
                // onClick acts on the raw slot numbers 18 (Return) and 26 (Close).
                inventory = new InventoryBuilder(null, 27, "&cTicketsGUI | Manager #"+ticketid)
                        .setItem(18, new ItemBuilder(Material.STAINED_GLASS_PANE).durability(1).name("&5&l★ &6Return &5&l★").build())
                        .setItem(26, new ItemBuilder(Material.STAINED_GLASS_PANE).durability(2).name("&5&l★ &6Close &5&l★").build())
                        .create();
                // Slot 22 shows what a click there will do: Close for an active ticket, Open for
                // an inactive one.
                if(ticket.isActive()) {
                    inventory.setItem(22, new ItemBuilder(Material.STAINED_GLASS).durability(5).name("&c&lClose Ticket!").lore("&7Click here to &c&nClose&7 the ticket!").build());
                } else {
                    inventory.setItem(22, new ItemBuilder(Material.STAINED_GLASS).durability(14).name("&a&lOpen Ticket!").lore("&7Click here to &a&nOpen&7 the ticket!").build());
                }
            }
        }
        return inventory;
    }


    /**
     * Receives clicks for every inventory, and acts only when the colour-stripped top title starts
     * with one of the two TicketsGUI prefixes.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getWhoClicked() == null) return;
        if (e.getAction() == null) return;
        if (e.getCurrentItem() == null) return;
        CachedTickets cachedTickets = getNetworkManagerBridge().getCacheManager().getCachedTickets();
        Player p = (Player) e.getWhoClicked();
        String inventoryname = ChatColor.stripColor(e.getInventory().getName());
        ItemStack item = e.getCurrentItem();
        if (inventoryname.startsWith("TicketsGUI (") || inventoryname.startsWith("TicketsGUI | Manager #")) {
            // Cancels every listed action and resyncs the client, so nothing can be moved in
            // either menu; the routing below still runs.
            switch (e.getAction()) {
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
            // Items without a display name stop here, after the cancel has already applied.
            if (!e.getCurrentItem().hasItemMeta()) return;
            if (!e.getCurrentItem().getItemMeta().hasDisplayName()) return;
            if(ChatColor.stripColor(e.getInventory().getName()).startsWith("TicketsGUI (")) {
                String itemname = ChatColor.stripColor(item.getItemMeta().getDisplayName());
                // Parses the page from the raw title: '§cTicketsGUI (2/3)' gives '2/3)' after '('
                // and then '2' before '/'.
                int page = Integer.parseInt(e.getInventory().getName().split(Pattern.quote("("))[1].split(Pattern.quote("/"))[0]);
                switch (itemname) {
                    case "Next":
                        // Paging stays within 1..getMaxPages(), so a click at either end does
                        // nothing.
                        if (page < getMaxPages()) {
                            p.openInventory(getTicketsGUI(page + 1));
                        }
                        break;
                    case "Previous":
                        if (page > 1) {
                            p.openInventory(getTicketsGUI(page - 1));
                        }
                        break;
                    case "Close":
                        p.closeInventory();
                        break;
                }

                // Navigation items carry no lore, only ticket items do
                if (item.getItemMeta().hasLore() && ChatColor.stripColor(getLoreLine(item.getItemMeta().getLore(), 0)).startsWith("ID: #")) {
                    // Worked example: the lore line 'ID: #12' splits on '#' into 'ID: ' and '12',
                    // and 12 is the ticket id.
                    String[] split = ChatColor.stripColor(getLoreLine(item.getItemMeta().getLore(), 0)).split("#");
                    p.closeInventory();
                    // The list is closed first, then the manager menu for that id is opened.
                    p.openInventory(getManagerTicketGUI(Integer.parseInt(split[1])));
                }
            } else if(inventoryname.startsWith("TicketsGUI | Manager #")) {
                // Example: 'TicketsGUI | Manager #12' splits on '#' to give '12', which is used as
                // the key into the cached ticket map.
                String[] split = inventoryname.split("#");
                Integer ticketid = Integer.parseInt(split[1]);
                Ticket ticket = cachedTickets.getTickets().get(ticketid);
                // Raw slots count from the top inventory, so 18, 22 and 26 match only the manager
                // menu's own slots, not the player's inventory below it.
                switch(e.getRawSlot()) {
                    case 18:
                        // Return always goes to the first page of the list, not the page the
                        // manager menu was opened from.
                        p.openInventory(getTicketsGUI(1));
                        break;
                    case 22:
                        // Flips the cached ticket's active flag in place, then reopens the menu so
                        // slot 22 shows the opposite action.
                        if(ticket.isActive()) {
                            ticket.setActive(false);
                            p.openInventory(getManagerTicketGUI(ticketid));
                        } else {
                            ticket.setActive(true);
                            p.openInventory(getManagerTicketGUI(ticketid));
                        }
                        break;
                    case 26:
                        p.closeInventory();
                        break;
                }

            }
        }
    }

    /**
     * Returns the Priority whose number is i, or null when none has it.
     */
    private Ticket.Priority getPriority(int i) {
        for (Ticket.Priority type : Ticket.Priority.values()) {
            if (type.getPriority() == i) {
                return type;
            }
        }
        return null;
    }

    /**
     * Index 0 is the ID line that getTicketsGUI writes first.
     */
    private String getLoreLine(List<String> lore, Integer line) {
        return lore.get(line);
    }

    /**
     * Formats epoch milliseconds with the pattern from the 'lang_lookup_datetime_format' message.
     * A new SimpleDateFormat is created on each call, so no formatter is shared between calls.
     */
    private String format(long millis) {
        return new SimpleDateFormat(getNetworkManagerBridge().getMessage("lang_lookup_datetime_format")).format(new Date(millis));
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
