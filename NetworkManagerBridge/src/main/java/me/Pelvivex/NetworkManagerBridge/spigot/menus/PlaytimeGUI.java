/*
 * Builds the paged playtime menu from the cached player list and the JSON menu config.
 * openPlaytimeGUI calls updatePlaytimeGUI, which stores the built inventory in a field shared by
 * all callers, and then opens that field, so the two steps must run in that order. Each page holds
 * up to 45 player entries in the top five rows. Its previous, close and next buttons close the
 * menu or rebuild and reopen it for the adjacent page.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.PlayTimeGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class PlaytimeGUI {
	private final NetworkManagerBridge networkManagerBridge;
	private Inventory playtimetopgui;

	public PlaytimeGUI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Returns the first empty slot among indices 0 to 44, or -1 when the top five rows are full.
	 */
	private int getAvailableSlot(Inventory inv) {
		Integer[] slots = {
				0, 1, 2, 3, 4, 5, 6, 7, 8,
				9, 10, 11, 12, 13, 14, 15, 16, 17,
				18, 19, 20, 21, 22, 23, 24, 25,
				26, 27, 28, 29, 30, 31, 32, 33,
				34, 35, 36, 37, 38, 39, 40, 41,
				42, 43, 44};
		for(int available : slots) {
			if(inv.getItem(available) == null) {
				return available;
			}
		}
		return -1;
	}

	public void openPlaytimeGUI(Player p, int page) {
		updatePlaytimeGUI(p, page);
		p.openInventory(playtimetopgui);
	}

	public void updatePlaytimeGUI(Player p, int page) {

		final PlayTimeGUIJson playtimeGUIJson = getNetworkManagerBridge().getJsonFileManager().getPlaytimeGUIJson();
		final CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
		final int max_page = getMaxPages();
		final InventoryBuilder inventory;

		// The title's page placeholders are filled in here, giving for example "(2/3)"; the slot
		// numbers are stored as strings in the config, so Integer.parseInt throws
		// NumberFormatException if one is not a whole number.
		inventory = new InventoryBuilder(null, 54, playtimeGUIJson.getMenuTitle() + ((" (%page%/%max_page%)").replaceAll("%page%", String.valueOf(page)).replaceAll("%max_page%", String.valueOf(max_page))))
				.setItem(Integer.parseInt(playtimeGUIJson.getSlotOfItem("PreviousPage")), JsonItemBuilder.fromJson(playtimeGUIJson.getPreviousPageItem()).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						// Paging back stops at page 1, while paging forward recounts the pages at
						// click time, so cache changes since the build are seen.
						if (page > 1) {
							openPlaytimeGUI(p, page - 1);
						}
					}
				})
				.setItem(Integer.parseInt(playtimeGUIJson.getSlotOfItem("CloseMenu")), JsonItemBuilder.fromJson(playtimeGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						p.closeInventory();
					}
				})
				.setItem(Integer.parseInt(playtimeGUIJson.getSlotOfItem("NextPage")), JsonItemBuilder.fromJson(playtimeGUIJson.getNextPageItem()).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						if (page < getMaxPages()) {
							openPlaytimeGUI(p, page + 1);
						}
					}
				});

		// Page 3, for example, covers list indices 90 to 134, in the cache map's iteration order.
		final int min = (page - 1) * 45;
		final int max = page * 45;

		for (int j = min; j < max; j++) {
            if (j < cachedPlayer.getPlayers().size()){
                final me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player[] players = cachedPlayer.getPlayers().values().toArray(new me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player[0]);
                final me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = players[j];

				// Players with no recorded playtime are skipped but still use up an index in the
				// page range, so a page can show fewer than 45 entries.
				if (player.getPlaytime() > 0) {
					final JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(playtimeGUIJson.getPlaytimeItem());

					// The item is built from the template's material name, amount and display
					// name, with the name's player placeholders replaced from the cached player.
					final ItemBuilder i = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial()))
							.name(jsonItemBuilder.getDisplayName().replaceAll("%playername%", player.getRealName()).replaceAll("%username%", player.getUserName()).replaceAll("%nickname%", player.getNickNameOrUserName()))
							.amount(jsonItemBuilder.getMaterialAmount());

					// Each template lore line is copied with %playtime% replaced by the player's
					// formatted playtime.
					for(String lore : jsonItemBuilder.getLore()) {
						i.lore(lore.replaceAll("%playtime%", Methods.parseOnlineTimeToTimeFormat(player.getPlaytime())));
					}

					// Entries get no click handler; the free slot is found by scanning what
					// create() returns after the earlier entries were added.
					inventory.setItem(getAvailableSlot(inventory.create()), i.build());
				}
            }
        }
		playtimetopgui = inventory.create();
	}



	/**
	 * Same page count as the lookup menu: 0 players give 1 page and 100 give 3.
	 */
	private int getMaxPages() {
		int i = getNetworkManagerBridge().getCacheManager().getCachedPlayer().getPlayers().size();
		int max_page = 0;
		while(i >= 0) {
			i = i - 45;
			max_page++;
		}
		return max_page;
	}
	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}
}
