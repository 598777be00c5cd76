/*
 * Shows a paged chest menu of reports held in the bridge's punishment cache and lets a staff
 * member close a report by clicking it. updateReportsGUI rebuilds one page into the shared
 * reportsinventory field and openReportsGUI shows it, so the rebuild must come first. onClick
 * identifies the menu by its title, reads the page number from it, cancels item movement, handles
 * the Previous, Close and Next items, and passes a clicked report to deleteReport. deleteReport
 * fires a cancellable ReportCloseEvent, then sends a Redis message, marks the report lifted and
 * drops it from the local cache.
 */
package me.Pelvivex.NetworkManagerBridge.menus;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridgeAPI.events.ReportCloseEvent;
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

public class ReportsGUI implements Listener {
	private NetworkManagerBridge networkManagerBridge;
	/**
	 * Last built menu, shared by every viewer of this listener; each updateReportsGUI call
	 * replaces it.
	 */
	private Inventory reportsinventory;

	public ReportsGUI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Gives the first empty slot among 0 to 44, the report area above the navigation row, or -1
	 * when all are taken.
	 */
	private static int getAvailableSlot(Inventory inv) {
		int[] integers = new int[] { 
				0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 
				20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37,
				38, 39, 40, 41, 42, 43, 44 };
		for (int available : integers) {
			if (inv.getItem(available) == null) {
				return available;
			}
		}
		return -1;
	}

	/**
	 * Opens the inventory for the player.
	 * @param p player that you want to open the inventory for.
	 * @param page page number.
	 */
	public void openReportsGUI(Player p, int page) {
		updateReportsGUI(page);
		p.openInventory(reportsinventory);
	}

	/**
	 * Updates the inventory.
	 * @param page page number.
	 */
	public void updateReportsGUI(int page) {
		CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
		int max_page = getMaxPages();
		// The title, for example "ReportsGUI (1/2)", must keep the prefix that onClick tests for
		// and the "(page/max)" shape it parses.
		reportsinventory = new InventoryBuilder(null, 54, "&cReportsGUI (" + page + "/" + max_page + ")")
				.setItem(45, new ItemBuilder(Material.ARROW).name("Previous").build())
				.setItem(49, new ItemBuilder(Material.BOOK).name("Close").build())
				.setItem(53, new ItemBuilder(Material.ARROW).name("Next").build()).create();

		// Page n covers list indexes (n-1)*45 up to n*45-1, for example 45 to 89 on page 2.
		int min = (page - 1) * 45;
		int max = page * 45;

		for (int j = min; j < max; j++) {
			if (j < getReports().size()) {
				Punishment[] punishments = getReports().toArray(new Punishment[0]);
				Punishment punishment = punishments[j];
				// Inactive reports still take up an index in this page's range but get no item, so
				// a page can show fewer than 45 reports even when more follow.
				if (punishment.isActive()) {
					ItemStack item = new ItemBuilder(Material.PAPER).name("&7ID: &c" + punishment.getId())
							.lore("&4» &cName: &7" + cachedPlayer.getPlayer(punishment.getUuid()).getRealName())
							.lore("&4» &cReported by: &7" + cachedPlayer.getPlayer(punishment.getPunisher()).getRealName())
							.lore("&4» &cDate: &7" + Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
							.lore("&4» &cServer: &7" + punishment.getServer())
							.lore("&4» &cReason: &7" + punishment.getReason()).lore("")
							.lore("&7Click to close the report!").build();
					reportsinventory.setItem(getAvailableSlot(reportsinventory), item);
				}
			}
		}
	}
	
	/**
	 * Inventory click event.
	 * @param e InventoryClickEvent.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		if (e.getWhoClicked()!=null&&e.getAction()!=null&&e.getCurrentItem()!=null) {
			Player p = (Player) e.getWhoClicked();
			if (e.getInventory().getName().startsWith("§cReportsGUI (")) {
				// page number
				int page = Integer.parseInt((e.getInventory().getName().split(Pattern.quote("("))[1]).split(Pattern.quote("/"))[0]);
				// Cancelling each listed action keeps items from moving in or out of the menu, and
				// updateInventory resyncs the client; unlisted actions pass untouched.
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
				// Colour codes are stripped before matching, so report items named "ID: 7" skip
				// every navigation case and reach the ID check.
				if (e.getCurrentItem().hasItemMeta()&&e.getCurrentItem().getItemMeta().hasDisplayName()) {
					switch (ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())) {
					case "Next":
						if (page < getMaxPages()) {
							openReportsGUI(p, page + 1);
						}
						break;
					case "Previous":
						if (page > 1) {
							openReportsGUI(p, page - 1);
						}
						break;
					case "Close":
						p.closeInventory();
						break;
					default:
						break;
					}
					// The second word of the stripped name is compared as text with each report's
					// id; names with a single word are excluded by the length check.
					for (Punishment punishment : getReports()) {
						String[] title = (ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())).split(" ");
						// single-word names such as the navigation items carry no id
						if (title.length > 1 && String.valueOf(punishment.getId()).equals(title[1])) {
							deleteReport(p, page, punishment);
						}
					}
				}
			}
		}
	}

	/**
	 * This method is used to close a report.
	 * @param player Player object.
	 * @param page page nmber.
	 * @param punishment Punishment object.
	 */
	private void deleteReport(Player player, int page, Punishment punishment) {
		// The event is fired and checked before anything else, so a listener that cancels it
		// leaves the report and cache untouched and no Redis message is sent.
		ReportCloseEvent reportCloseEvent = new ReportCloseEvent(punishment);
		getNetworkManagerBridge().getServer().getPluginManager().callEvent(reportCloseEvent);
		if (reportCloseEvent.isCancelled())
			return;
		// The message has the form "[update] <serverId> cachedpunishments closereport <id>" and
		// goes out before the local cache changes.
		getNetworkManagerBridge().sendRedisMessage("[update] " + getNetworkManagerBridge().getServerId() + " cachedpunishments closereport " + punishment.getId());
		punishment.unban(player.getUniqueId());
		getNetworkManagerBridge().getCacheManager().getCachedPunishments().getPunishments().remove(punishment.getId());
		Methods.msg(player, "&7You closed report id: " + punishment.getId());
		// Reopening rebuilds the same page without the removed report.
		openReportsGUI(player, page);
		player.updateInventory();
	}

	/**
	 * This method is used to get a ArrayList from Punishment.
	 * @return ArrayList<Punishment> with the reports.
	 */
	private ArrayList<Punishment> getReports() {
		CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
		// No activity filter is applied here; updateReportsGUI skips inactive entries only when
		// drawing, while getMaxPages counts whatever this lookup returns.
		return cachedPunishment.getPunishment(Punishment.Type.REPORT);
	}
	
	/**
	 * This method is used to get the total amount of pages.
	 * @return max pages.
	 */
	private int getMaxPages() {
		int max_page = 0;
		// This is the same count as the punishments menu: the size drops by 45 until it goes below
		// zero, so 0 reports give 1 page, 45 give 2 and 91 give 3 (91, 46, 1, then -44).
		int i = getReports().size();
		while (i >= 0) {
			i = i - 45;
			max_page = max_page + 1;
		}
		return max_page;
	}

	/**
	 * NetworkManagerBridge object.
	 * @return networkManagerBridge.
	 */
	private NetworkManagerBridge getNetworkManagerBridge() {
		return networkManagerBridge;
	}
}
