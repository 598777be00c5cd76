package me.Pelvivex.NetworkManagerBridge.menus;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridge.cache.modules.CachedPunishment;
import me.Pelvivex.NetworkManagerBridge.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.util.ItemUtils;
import me.Pelvivex.NetworkManagerBridge.util.Methods;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * Paged chest menu of cached reports, 45 per page, with a navigation row in slots 45 to 53.
 */
public class ReportsGUI implements Listener {

	/**
	 * Returns the first empty slot among 0 to 44, or -1 when all are filled. Slots 45 and up are
	 * never returned.
	 */
	static int getAvailableSlot(Inventory inv) {
		Integer[] slots = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
				26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44 };

		for (int available : slots) {
			if (inv.getItem(available) == null) {
				return available;
			}
		}
		return -1;
	}

	public static void openReportsGUI(Player p, int page) {
		CachedPunishment cachedPunishment = (CachedPunishment) NetworkManagerBridge.getCacheManager()
				.getModule("Punishments");

		CachedPlayer cachedPlayer = (CachedPlayer) NetworkManagerBridge.getCacheManager().getModule("Player");

		int max_page = getMaxPages();

		// The title must keep the form "ReportsGUI (page/max)". onClick finds the menu by this
		// prefix and reads the page number from it.
		Inventory inventory = Bukkit.createInventory((InventoryHolder) null, 54, Methods.format("&cReportsGUI (" + page + "/" + max_page + ")"));

		// Page 2 covers report indices 45 to 89.
		int min = (page - 1) * 45;
		int max = page * 45;

		for (int j = min; j < max; j++) {
			if (j < getReports().size()) {

				Punishment[] punishments = getReports().toArray(new Punishment[0]);
				Punishment punishment = punishments[j];

				ItemStack i = ItemUtils.make(Material.PAPER, "&7ID: &c" + punishment.getId(), new String[] {
								"&4» &cName: &7" + cachedPlayer.getPlayer(punishment.getUuid()).getRealName(),
								"&4» &cReported by: &7" + cachedPlayer.getPlayer(punishment.getPunisher()).getRealName(),
								"&4» &cDate: &7" + Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())),
								"&4» &cServer: &7" + punishment.getServer(), "&4» &cReason: &7" + punishment.getReason()
		});

				// Slots are filled in list order, so the item order follows getReports().
				inventory.setItem(getAvailableSlot(inventory), i);

			}
		}

		// These buttons are matched by their plain display names in onClick, so renaming them
		// breaks navigation.
		inventory.setItem(45, ItemUtils.make(Material.ARROW, "Previous"));
		inventory.setItem(49, ItemUtils.make(Material.BOOK, "Close"));
		inventory.setItem(53, ItemUtils.make(Material.ARROW, "Next"));

		p.openInventory(inventory);
	}

	@EventHandler
	public void onClick(InventoryClickEvent e) {

		if ((e.getWhoClicked() != null) && (e.getAction() != null) && (e.getCurrentItem() != null)
				&& (e.getCurrentItem().getItemMeta() != null) && (e.getCurrentItem().getItemMeta().getDisplayName() != null)) {

			Player p = (Player) e.getWhoClicked();

			if (e.getInventory().getName().startsWith("§cReportsGUI (")) {

				// The text between "(" and "/" is the page number, e.g. "(2/3)" gives 2.
				int page = Integer.parseInt((e.getInventory().getName().split(Pattern.quote("(")))[1].split(Pattern.quote("/"))[0]);

				// The listed actions are cancelled so items can't be taken from or placed into the
				// menu. The client is then resynced.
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
				default:
					break;
				}

				// Colours are stripped so that only the plain name decides which button was
				// pressed.
				switch (ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())) {
				case "Next": {
					// Next does nothing on the last page, and Previous does nothing on page 1.
					if (page < getMaxPages()) {
						openReportsGUI(p, (page + 1));
					}
					break;
				}
				case "Previous": {
					if (page > 1) {
						openReportsGUI(p, (page - 1));
					}
					break;
				}
				case "Close": {
					p.closeInventory();
					break;
				}
				default:
					break;
				}
			}

		}
	}
	
	/**
	 * Builds a new list of the REPORT-type punishments, kept in cache order, on every call.
	 */
	public static ArrayList<Punishment> getReports(){
		ArrayList<Punishment> reports = new ArrayList<>();
		
		CachedPunishment cachedPunishment = (CachedPunishment) NetworkManagerBridge.getCacheManager()
				.getModule("Punishments");
		
		for(Punishment punishment : cachedPunishment.getPunishments()){
			if(punishment.getType().equals(Punishment.Type.REPORT)){
				reports.add(punishment);
			}
		}
		
		return reports;
	}
	
	/**
	 * Counts pages of 45, e.g. 0 reports gives 1 and 50 reports gives 2.
	 */
	public static int getMaxPages() {
		int i_ = getReports().size();
		int max_page = 0;
		while(i_ >= 0){
		i_ = i_ - 45;
		max_page++;
		}
		return max_page;
		}
}
