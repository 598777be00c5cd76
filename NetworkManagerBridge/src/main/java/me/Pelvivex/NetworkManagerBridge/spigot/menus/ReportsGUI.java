/*
 * Builds and shows a paged 54-slot chest menu of active reports from the punishment cache, with
 * the title, button slots and item templates taken from the reports JSON config. updateReportsGUI
 * renders one page into reportsinventory, and openReportsGUI re-renders first and then shows it.
 * Clicking a report closes it: a cancellable ReportCloseEvent is fired, the closure is sent over
 * Redis or the proxy channel, and the cache entry is removed. The same page is then re-rendered,
 * so the page count and the listed reports always reflect the cache at that moment.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.ReportsGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.events.ReportCloseEvent;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class ReportsGUI {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Holds only the most recently rendered page; openReportsGUI reads it immediately after
     * updateReportsGUI writes it.
     */
    private Inventory reportsinventory;

    public ReportsGUI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Returns the first empty slot among 0 to 44, or -1 when all are filled. Bottom-row slots 45
     * to 53 are never returned.
     */
    private int getAvailableSlot(Inventory inv) {
        Integer[] slots = new Integer[]{0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
                16,
                17,
                18,
                19,
                20,
                21,
                22,
                23,
                24,
                25,
                26,
                27,
                28,
                29,
                30,
                31,
                32,
                33,
                34,
                35,
                36,
                37,
                38,
                39,
                40,
                41,
                42,
                43,
                44};
        for (int available : slots) {
            if (inv.getItem(available) == null)
                return available;
        }
        return -1;
    }

    /**
     * Rendering first keeps the shown page in step with the cache.
     */
    public void openReportsGUI(Player p, int page) {
        updateReportsGUI(p, page);
        p.openInventory(reportsinventory);
    }

    public void updateReportsGUI(Player p, int page) {
        ReportsGUIJson reportsGUIJson = getNetworkManagerBridge().getJsonFileManager().getReportsGUIJson();
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        int max_page = getMaxPages();
        // The title gets " (page/max)" appended, giving "(1/1)" when there are no reports. Button
        // slots are read from config with Integer.parseInt.
        final InventoryBuilder inventory = new InventoryBuilder(
                null, 54,
                reportsGUIJson.getMenuTitle() + " (" + "%page%".replaceAll("%page%", String.valueOf(page)) + "/" + "%max_page%".replaceAll("%max_page%", String.valueOf(max_page)) + ")")
                .setItem(Integer.parseInt(reportsGUIJson.getSlotOfItem("PreviousPage")), JsonItemBuilder.fromJson(reportsGUIJson.getPreviousPageItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Ignored on page 1.
                        if (page > 1)
                            openReportsGUI(p, page - 1);
                }
                }).setItem(Integer.parseInt(reportsGUIJson.getSlotOfItem("CloseMenu")), JsonItemBuilder.fromJson(reportsGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                }
                }).setItem(Integer.parseInt(reportsGUIJson.getSlotOfItem("NextPage")), JsonItemBuilder.fromJson(reportsGUIJson.getNextPageItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Rechecked against the current report count when clicked.
                        if (page < getMaxPages())
                            openReportsGUI(p, page + 1);
                    }
                });
        // Page N spans indexes (N-1)*45 through N*45-1 of the report list, so page 2 covers 45 to
        // 89.
        int min = (page - 1) * 45;
        int max = page * 45;

        for (int j = min; j < max; j++) {
            // getReports is queried again for every index, so size and order come straight from
            // the cache lookup.
            if (j < getReports().size()) {
                Punishment[] punishments = getReports().toArray(new Punishment[0]);
                final Punishment punishment = punishments[j];
                // Inactive reports still take up an index in the page range but get no item. A
                // page can therefore show fewer than 45 reports, while the page count still
                // includes them.
                if (punishment.isActive()) {
                    JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(reportsGUIJson.getReportItem());
                    ItemBuilder i = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial())).name(jsonItemBuilder.getDisplayName().replaceAll("%id%", String.valueOf(punishment.getId()))).amount(jsonItemBuilder.getMaterialAmount());
                    for (String lore : jsonItemBuilder.getLore()) {
                        // Unlike the punishments menu, there are no %type% or %ends% placeholders
                        // here; the reason is inserted with literal replace.
                        i.lore(lore.replaceAll("%playername%", cachedPlayer.getName(punishment.getUuid())).replaceAll("%reported_by%", cachedPlayer.getName(punishment.getPunisher())).replaceAll("%date%", Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime()))).replaceAll("%server%", punishment.getServer()).replace("%reason%", punishment.getReason()));
                    }
                    // Places the item in the first free slot of the builder's current inventory.
                    inventory.setItem(getAvailableSlot(inventory.create()), i.build(), new InventoryClick() {
                        @Override
                        public void run(InventoryClickEvent e) {
                            deleteReport(p, page, punishment);
                        }
                    });
                }
            }
        }
        reportsinventory = inventory.create();
    }

    /**
     * If a listener cancels the ReportCloseEvent, nothing else happens. With a Redis connection,
     * the update is published tagged with the server id; otherwise it goes through
     * Methods.sendMessageToBungee on the "NetworkManager" channel, tagged with the server name.
     * Both messages carry "cachedpunishments closereport <id>".
     */
    private void deleteReport(Player player, int page, Punishment punishment) {
        ReportCloseEvent reportCloseEvent = new ReportCloseEvent(punishment);
        getNetworkManagerBridge().getServer().getPluginManager().callEvent(reportCloseEvent);
        if (reportCloseEvent.isCancelled())
            return;
        if (getNetworkManagerBridge().getRedis() != null) {
            getNetworkManagerBridge().sendRedisMessage("[update] " + getNetworkManagerBridge().getServerId() + " cachedpunishments closereport " + punishment.getId());
        } else {
            Methods.sendMessageToBungee("NetworkManager", "[update] " + getNetworkManagerBridge().getServerName() + " cachedpunishments closereport " + punishment.getId());
        }
        // Closes the report locally with the clicking player's UUID and drops it from the cache,
        // so the rebuilt page omits it. It then sends the player's localized "lang_reports_closed"
        // message with %id% filled in.
        punishment.unban(player.getUniqueId());
        getNetworkManagerBridge().getCacheManager().getCachedPunishments().getPunishments().remove(punishment.getId());
        getNetworkManagerBridge().msg(player, getNetworkManagerBridge().getMessage(getNetworkManagerBridge().getPlayer(player.getUniqueId()).getLanguage(), "lang_reports_closed").replaceAll("%id%", String.valueOf(punishment.getId())));
        openReportsGUI(player, page);
        player.updateInventory();
    }

    /**
     * Delegates to the cache's lookup for REPORT entries; updateReportsGUI further filters these
     * by isActive.
     */
    private ArrayList<Punishment> getReports() {
        return getNetworkManagerBridge().getCacheManager().getCachedPunishments().getPunishment(Punishment.Type.REPORT);
    }

    /**
     * Uses the same counting as size / 45 + 1: 0 reports gives 1 page and 45 gives 2. Inactive
     * reports returned by getReports count too.
     */
    private int getMaxPages() {
        int i = getReports().size();
        int max_page = 0;
        while (i >= 0) {
            i -= 45;
            max_page += 1;
        }
        return max_page;
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }

}
