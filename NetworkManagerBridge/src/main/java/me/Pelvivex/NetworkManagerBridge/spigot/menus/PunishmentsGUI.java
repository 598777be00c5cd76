/*
 * Builds and shows a paged 54-slot chest menu listing every active punishment in the cache except
 * reports and notes. The previous, close and next buttons take their slots and items from the
 * menu's JSON config. updatePunishmentsGUI renders one page into the punishmentsGUI field, and
 * openPunishmentsGUI shows that field, so rendering must happen before opening. Clicking a listed
 * item marks that punishment inactive, removes it from the cache and re-renders the same page.
 * Because of that, the list, the page count and the button checks are recomputed from the cache
 * every time.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PunishmentsGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class PunishmentsGUI {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Holds only the most recently rendered page; each updatePunishmentsGUI call overwrites it,
     * and openPunishmentsGUI reads it right after.
     */
    private Inventory punishmentsGUI;

    public PunishmentsGUI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Returns the first slot from 0 to 44 that holds no item, or -1 when all 45 are filled. The
     * bottom row, slots 45 to 53, is never returned.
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
        // Scans in ascending order, so entries fill the grid left to right and top to bottom.
        for (int available : slots) {
            if (inv.getItem(available) == null)
                return available;
        }
        return -1;
    }

    /**
     * Re-renders the requested page before opening it, so the player sees the current cache
     * contents.
     */
    public void openPunishmentsGUI(Player p, int page) {
        updatePunishmentsGUI(p, page);
        p.openInventory(punishmentsGUI);
    }

    public void updatePunishmentsGUI(Player p, int page) {
        PunishmentsGUIJson punishmentsGUIJson = getNetworkManagerBridge().getJsonFileManager().getPunishmentsGUIJson();
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        int max_page = getMaxPages();
        // The title gets the page pair appended, so page 2 of 3 gives "<title> (2/3)"; the
        // "%page%" and "%max_page%" replacements simply yield the numbers. Each button slot is
        // read from config with Integer.parseInt, which throws NumberFormatException if the
        // configured value is not a whole number.
        final InventoryBuilder inventory = new InventoryBuilder(
                null, 54,
                punishmentsGUIJson.getMenuTitle() + " (" + "%page%".replaceAll("%page%", String.valueOf(page)) + "/" + "%max_page%".replaceAll("%max_page%", String.valueOf(max_page)) + ")")
                .setItem(Integer.parseInt(punishmentsGUIJson.getSlotOfItem("PreviousPage")), JsonItemBuilder.fromJson(punishmentsGUIJson.getPreviousPageItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Does nothing on page 1, so there is never a page 0.
                        if (page > 1)
                            openPunishmentsGUI(p, page - 1);
                    }
                }).setItem(Integer.parseInt(punishmentsGUIJson.getSlotOfItem("CloseMenu")), JsonItemBuilder.fromJson(punishmentsGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                    }
                }).setItem(Integer.parseInt(punishmentsGUIJson.getSlotOfItem("NextPage")), JsonItemBuilder.fromJson(punishmentsGUIJson.getNextPageItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // The page count is recomputed when the button is clicked, so punishments
                        // removed since rendering can make this button do nothing.
                        if (page < getMaxPages())
                            openPunishmentsGUI(p, page + 1);
                    }
                });
        // Page N covers list indexes (N-1)*45 through N*45-1, so page 2 shows entries 45 to 89;
        // that matches the 45 slots getAvailableSlot hands out.
        int min = (page - 1) * 45;
        int max = page * 45;

        for (int j = min; j < max; j++) {
            // The filtered list is rebuilt from the cache for each check and each lookup, so order
            // follows the cache's iteration order. Indexes past the end leave the rest of the page
            // empty.
            if (j < getPunishments().size()) {
                Punishment[] punishments = getPunishments().toArray(new Punishment[0]);
                final Punishment punishment = punishments[j];
                ItemBuilder i;
                // Global types use the global item template and have no %server% placeholder; the
                // local types in the next branch use the punishment template and fill %server%.
                if (punishment.getType().equals(Punishment.Type.GBAN) || punishment.getType().equals(Punishment.Type.GTEMPBAN) || punishment.getType().equals(Punishment.Type.GIPBAN)
                        || punishment.getType().equals(Punishment.Type.GMUTE) || punishment.getType().equals(Punishment.Type.GTEMPMUTE) || punishment.getType().equals(Punishment.Type.GIPMUTE)) {

                    JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(punishmentsGUIJson.getGlobalPunishmentItem());
                    i = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial())).name(jsonItemBuilder.getDisplayName().replaceAll("%id%", String.valueOf(punishment.getId()))).amount(
                            jsonItemBuilder.getMaterialAmount());

                    for (String lore : jsonItemBuilder.getLore()) {
                        // %type% keeps the enum name's first letter and lower-cases the rest, so
                        // GTEMPBAN becomes "Gtempban". %ends% shows "-" when the end time is -1.
                        // The reason is inserted with literal replace, so its text gets no regex
                        // handling.
                        i.lore(lore.replaceAll("%playername%", cachedPlayer.getName(punishment.getUuid())).replaceAll("%punished_by%", cachedPlayer.getName(punishment.getPunisher()))
                                .replaceAll("%type%", punishment.getType().name().substring(0, 1) + punishment.getType().name().substring(1).toLowerCase())
                                .replaceAll("%date%", Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
                                .replaceAll("%ends%", punishment.getEnd() == -1 ? "-" : Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getEnd()))).replace("%reason%",
                                punishment.getReason()));
                    }
                    // Adds a blank line and a click hint after the configured lore.
                    i.lore("").lore("&7Click to make the punishent inactive!");
                } else if (punishment.getType().equals(Punishment.Type.BAN) || punishment.getType().equals(Punishment.Type.TEMPBAN) || punishment.getType().equals(Punishment.Type.IPBAN)
                        || punishment.getType().equals(Punishment.Type.MUTE) || punishment.getType().equals(Punishment.Type.TEMPMUTE) || punishment.getType().equals(Punishment.Type.IPMUTE)) {
                    JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(punishmentsGUIJson.getPunishmentItem());
                    i = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial())).name(jsonItemBuilder.getDisplayName().replaceAll("%id%", String.valueOf(punishment.getId()))).amount(
                            jsonItemBuilder.getMaterialAmount());

                    for (String lore : jsonItemBuilder.getLore()) {
                        i.lore(lore.replaceAll("%playername%", cachedPlayer.getName(punishment.getUuid())).replaceAll("%punished_by%", cachedPlayer.getName(punishment.getPunisher()))
                                .replaceAll("%type%", punishment.getType().name().substring(0, 1) + punishment.getType().name().substring(1).toLowerCase())
                                .replaceAll("%date%", Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
                                .replaceAll("%ends%", punishment.getEnd() == -1 ? "-" : Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getEnd())))
                                .replaceAll("%server%", punishment.getServer()).replace("%reason%", punishment.getReason()));
                    }
                    i.lore("").lore("&7Click to make the punishent inactive!");
                } else {
                    // Any other type that getPunishments lets through falls back to the global
                    // template without the click hint, but clicking it still deactivates it.
                    JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(punishmentsGUIJson.getGlobalPunishmentItem());
                    i = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial())).name(jsonItemBuilder.getDisplayName().replaceAll("%id%", String.valueOf(punishment.getId()))).amount(
                            jsonItemBuilder.getMaterialAmount());
                    for (String lore : jsonItemBuilder.getLore()) {
                        i.lore(lore.replaceAll("%playername%", cachedPlayer.getName(punishment.getUuid())).replaceAll("%punished_by%", cachedPlayer.getName(punishment.getPunisher()))
                                .replaceAll("%type%", punishment.getType().name().substring(0, 1) + punishment.getType().name().substring(1).toLowerCase())
                                .replaceAll("%date%", Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
                                .replaceAll("%ends%", punishment.getEnd() == -1 ? "-" : Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getEnd()))).replace("%reason%",
                                punishment.getReason()));
                    }
                }
                // Asks the builder's current inventory for the first free slot in 0 to 44, so
                // items land in list order around any button already placed there.
                inventory.setItem(getAvailableSlot(inventory.create()), i.build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        setPunishmentInactive(p, page, punishment);
                    }
                });
            }
        }
        // Stores the finished page for openPunishmentsGUI.
        punishmentsGUI = inventory.create();
    }

    /**
     * Synchronized on this menu instance, so deactivations through the same menu run one at a
     * time. It unbans with the clicking player's UUID and removes the entry from the cached map
     * under its id, so the rebuilt page no longer lists it. It then confirms in chat and reopens
     * the same page.
     */
    private synchronized void setPunishmentInactive(Player player, int page, Punishment punishment) {
        punishment.unban(player.getUniqueId());
        getNetworkManagerBridge().getCacheManager().getCachedPunishments().getPunishments().remove(punishment.getId());
        getNetworkManagerBridge().msg(player, "&7You've set the punishment with id: " + punishment.getId() + " on inactive.");
        openPunishmentsGUI(player, page);
        player.updateInventory();
    }

    /**
     * Collects active punishments from the cache but skips REPORT and NOTE entries; reports are
     * listed by ReportsGUI instead.
     */
    private ArrayList<Punishment> getPunishments() {
        ArrayList<Punishment> punishments = new ArrayList<>();
        CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
        for (Punishment punishment : cachedPunishment.getPunishments().values()) {
            if (punishment.isActive()) {
                if (!punishment.getType().equals(Punishment.Type.REPORT) && !punishment.getType().equals(Punishment.Type.NOTE))
                    punishments.add(punishment);
            }
        }
        return punishments;
    }

    /**
     * Counts 45-item pages by subtracting 45 while the count is non-negative, which equals size /
     * 45 + 1. For example, 0 entries gives 1 page, 44 gives 1, 45 gives 2 (45, then 0, then -45),
     * and 90 gives 3. The result is never below 1.
     */
    private int getMaxPages() {
        int i = getPunishments().size();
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
