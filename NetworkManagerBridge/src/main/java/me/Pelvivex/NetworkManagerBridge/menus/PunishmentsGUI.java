/*
 * Shows a paged chest menu of active bans, mutes, kicks and warnings taken from the bridge's
 * punishment cache, and lets a staff member deactivate a ban or mute by clicking it.
 * updatePunishmentsGUI rebuilds the menu for one page into the shared punishmentsGUI field, and
 * openPunishmentsGUI shows that result, so a rebuild must come before each open. onClick
 * recognises the menu by its title, reads the page number back out of that title, blocks item
 * movement and handles the Previous, Close and Next items. It also matches an item's ID to a
 * punishment and hands it to setPunishmentInactive, which updates the cache and reopens the same
 * page.
 */
package me.Pelvivex.NetworkManagerBridge.menus;

import java.util.ArrayList;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPunishments;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.punishments.Punishment;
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

public class PunishmentsGUI implements Listener {
	private NetworkManagerBridge networkManagerBridge;
	/**
	 * Holds the most recently built menu as one object for the whole listener, so every call to
	 * updatePunishmentsGUI replaces what the next openPunishmentsGUI shows to any player.
	 */
	private Inventory punishmentsGUI;

	public PunishmentsGUI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Returns the first empty slot among 0 to 44, the top five rows that hold punishment items,
	 * leaving slots 45 to 53 to the navigation row; returns -1 when all 45 are filled.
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
	public void openPunishmentsGUI(Player p, int page) {
		// The rebuild must come first, since openInventory shows whatever punishmentsGUI holds at
		// that moment.
		updatePunishmentsGUI(page);
		p.openInventory(punishmentsGUI);
	}

	/**
	 * Updates the inventory.
	 * @param page page number.
	 */
	public void updatePunishmentsGUI(int page) {
		CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
		int max_page = getMaxPages();
		// The title carries the page and page count, for example "Banlist (2/3)"; onClick finds
		// the menu by this title and parses the page back out of it, so any change to its wording
		// must be made in both places. Previous, Close and Next sit in slots 45, 49 and 53 of the
		// bottom row.
		punishmentsGUI = new InventoryBuilder(null, 54, "&cBanlist (" + page + "/" + max_page + ")")
				.setItem(45, new ItemBuilder(Material.ARROW).name("Previous").build())
				.setItem(49, new ItemBuilder(Material.BOOK).name("Close").build())
				.setItem(53, new ItemBuilder(Material.ARROW).name("Next").build()).create();

		// Each page shows 45 entries: page 1 covers list indexes 0 to 44, page 2 covers 45 to 89,
		// and so on. Indexes at or past the list size are skipped, so the last page may be partly
		// empty.
		int min = (page - 1) * 45;
		int max = page * 45;

		for (int j = min; j < max; j++) {
			if (j < getPunishments().size()) {
				// getPunishments builds a new list on every call, so the entry at index j follows
				// the order of the cache's current values. Entries land in slots in that same
				// order because getAvailableSlot always picks the first empty one.
				Punishment[] punishments = getPunishments().toArray(new Punishment[0]);
				Punishment punishment = punishments[j];
				ItemStack item = null;
				// Only ban and mute types get the click hint; kicks and warnings are drawn without
				// it, and onClick checks the same six types, so clicks on kicks and warnings do
				// nothing.
				if (punishment.getType().equals(Punishment.Type.BAN)||
					punishment.getType().equals(Punishment.Type.TEMPBAN)|| 
					punishment.getType().equals(Punishment.Type.IPBAN)||
					punishment.getType().equals(Punishment.Type.MUTE)||
					punishment.getType().equals(Punishment.Type.TEMPMUTE)||
					punishment.getType().equals(Punishment.Type.IPMUTE)) {
					item = new ItemBuilder(Material.PAPER).name("&7ID: &c" + punishment.getId())
							.lore("&4» &cName: &7" + cachedPlayer.getPlayer(punishment.getUuid()).getRealName())
							.lore("&4» &cPunished by: &7" + cachedPlayer.getName(punishment.getPunisher()))
							.lore("&4» &cType: &7" + punishment.getType().name())
							.lore("&4» &cDate: &7" + Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
							.lore("&4» &cReason: &7" + punishment.getReason()).lore("")
							.lore("&7Click to make the punishent inactive!").build();
				} else {
					item = new ItemBuilder(Material.PAPER).name("&7ID: &c" + punishment.getId())
							.lore("&4» &cName: &7" + cachedPlayer.getPlayer(punishment.getUuid()).getRealName())
							.lore("&4» &cPunished by: &7" + cachedPlayer.getName(punishment.getPunisher()))
							.lore("&4» &cType: &7" + punishment.getType().name())
							.lore("&4» &cDate: &7" + Methods.ConvertMilliSecondsToFormattedDate(String.valueOf(punishment.getTime())))
							.lore("&4» &cReason: &7" + punishment.getReason()).build();
				}
				punishmentsGUI.setItem(getAvailableSlot(punishmentsGUI), item);
			}
		}
	}
	
	/**
	 * Inventory click event.
	 * @param e InventoryClickEvent.
	 */
	@EventHandler
	public void onClick(InventoryClickEvent e) {
		// Clicks on an empty slot have no current item and are ignored.
		if (e.getWhoClicked()!=null&&e.getAction()!=null&&e.getCurrentItem()!=null) {
			Player p = (Player) e.getWhoClicked();
			if (e.getInventory().getName().startsWith("§cBanlist (")) {
				// page number
				int page = Integer.parseInt((e.getInventory().getName().split(Pattern.quote("("))[1]).split(Pattern.quote("/"))[0]);
				// Every listed action is cancelled so nothing can be taken from, put into or
				// dropped from the menu, and updateInventory resends the contents so the client
				// does not keep a ghost of the moved item; actions not named here fall to the
				// default and are left alone.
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
				// Navigation is decided by the name with colours stripped, so a punishment item
				// named "ID: 12" matches none of these cases and falls through to the ID check
				// below.
				if (e.getCurrentItem().hasItemMeta()&&e.getCurrentItem().getItemMeta().hasDisplayName()) {
					switch (ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())) {
					case "Next":
						// getMaxPages is recomputed here, so paging follows the cache as it is at
						// click time rather than the count shown in the title.
						if (page < getMaxPages()) {
							openPunishmentsGUI(p, page + 1);
						}
						break;
					case "Previous":
						if (page > 1) {
							openPunishmentsGUI(p, page - 1);
						}
						break;
					case "Close":
						p.closeInventory();
						break;
					default:
						break;
					}
					// The loop walks a freshly built list, so removing the matched punishment from
					// the cache inside setPunishmentInactive does not disturb this iteration. A
					// name "ID: 12" splits into "ID:" and "12", and the second part is compared
					// with each punishment's id as text.
					for (Punishment punishment : getPunishments()) {
						String[] title = (ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName())).split(" ");
						if (punishment.getType().equals(Punishment.Type.BAN)||
								punishment.getType().equals(Punishment.Type.TEMPBAN)|| 
								punishment.getType().equals(Punishment.Type.IPBAN)||
								punishment.getType().equals(Punishment.Type.MUTE)||
								punishment.getType().equals(Punishment.Type.TEMPMUTE)||
								punishment.getType().equals(Punishment.Type.IPMUTE)) {
							// single-word names such as the navigation items carry no id
							if (title.length > 1 && String.valueOf(punishment.getId()).equals(title[1])) {
								setPunishmentInactive(p, page, punishment);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * This method is used to set a punishment inactive.
	 * @param player Player object.
	 * @param page page nmber.
	 * @param punishment Punishment object.
	 */
	private synchronized void setPunishmentInactive(Player player, int page, Punishment punishment) {
		// The clicking player's UUID is passed as the one lifting the punishment, and the entry is
		// then removed from the local cache map by id so the rebuilt page no longer lists it.
		punishment.unban(player.getUniqueId());
		getNetworkManagerBridge().getCacheManager().getCachedPunishments().getPunishments().remove(punishment.getId());
		Methods.msg(player, "&7You've set the punishment with id: " + punishment.getId() + " on inactive.");
		// Reopening rebuilds the same page; if that page is now past the new page count, it opens
		// with no entries.
		openPunishmentsGUI(player, page);
		player.updateInventory();
	}

	/**
	 * This method is used to get a ArrayList from Punishment.
	 * @return ArrayList<Punishment> with the active punishments.
	 */
	private ArrayList<Punishment> getPunishments() {
		// Keeps only active entries of the eight listed types, so any other type in the cache,
		// such as reports, is left out. A new list is built on each call, in the order the cache
		// map's values yield.
		ArrayList<Punishment> punishments = new ArrayList<>();
		CachedPunishments cachedPunishment = getNetworkManagerBridge().getCacheManager().getCachedPunishments();
		for (Punishment punishment : cachedPunishment.getPunishments().values()) {
			if (punishment.isActive()) {
				if (punishment.getType().equals(Punishment.Type.BAN) || 
					punishment.getType().equals(Punishment.Type.TEMPBAN) || 
					punishment.getType().equals(Punishment.Type.IPBAN) ||
					punishment.getType().equals(Punishment.Type.MUTE) || 
					punishment.getType().equals(Punishment.Type.TEMPMUTE) ||
					punishment.getType().equals(Punishment.Type.IPMUTE) ||
					punishment.getType().equals(Punishment.Type.KICK) ||
					punishment.getType().equals(Punishment.Type.WARN)) {
						punishments.add(punishment);
				}
			}
		}
		return punishments;
	}
	
	/**
	 * This method is used to get the total amount of pages.
	 * @return max pages.
	 */
	private int getMaxPages() {
		// Counts how many times 45 can be taken off the size before it drops below zero: 0 entries
		// give 1 page, 50 give 2 (50, 5, then -40), and 100 give 3. A list of exactly 45 also
		// gives 2, because 0 still passes the test.
		int max_page = 0;
		int i = getPunishments().size();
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
