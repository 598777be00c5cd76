/*
 * Builds the player lookup menus from the cached player list and the JSON menu config.
 * getLookupGUI lays out a 54-slot paged list with up to 45 players per page, each shown as a skull
 * item whose click opens getPlayerLookupGUI for that player. Its previous, close and next buttons
 * close the menu or rebuild getLookupGUI for the adjacent page. getPlayerLookupGUI builds a
 * 27-slot detail menu whose slots and items come from the config; the IP and rank items are added
 * only when a permission check or the module flag allows them. Both methods read the cache and
 * config through the bridge on each call, so each menu reflects the cache at the time it is built.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LookupGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.PermissionPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedValues;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class LookupGUI {

	private final NetworkManagerBridge networkManagerBridge;

	public LookupGUI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	/**
	 * Returns the first empty slot among indices 0 to 44, the top five rows of the 54-slot list
	 * menu, so player entries fill left to right, top to bottom, and never reach the bottom row;
	 * returns -1 when all 45 are taken.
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

	/**
	 * Counts how many times 45 can be subtracted from the cached player count before it goes
	 * negative, so an empty cache still gives 1 page and 100 players give 3 (100, 55, 10, then
	 * -35).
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

	public Inventory getLookupGUI(Player p, Integer page) {
		final LookupGUIJson lookupGUIJson = getNetworkManagerBridge().getJsonFileManager().getLookupGUIJson();
		final CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
		final int max_page = getMaxPages();
		// Page n covers list indices (n-1)*45 up to but not including n*45; page 2, for example,
		// covers 45 to 89.
		int min = (page - 1) * 45;
		int max = page * 45;
		InventoryBuilder inventory;

		// The title shows the current page and the page total computed once above, for example
		// "(2/3)"; the three button slots come from the LookupGUI section of the config.
		inventory = new InventoryBuilder(null, 54, lookupGUIJson.getMenuTitle("LookupGUI") + " (" + page + "/" + max_page + ")")
				.setItem(lookupGUIJson.getSlotOfItem("LookupGUI", "PreviousPage"), JsonItemBuilder.fromJson(lookupGUIJson.getLookupItem("PreviousPage")).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						// Going back stops at page 1; the handler rebuilds the whole menu for the
						// new page rather than editing this one.
						if (page > 1) {
							p.openInventory(getLookupGUI(p, page - 1));
						}
					}
				})
				.setItem(lookupGUIJson.getSlotOfItem("LookupGUI", "CloseMenu"), JsonItemBuilder.fromJson(lookupGUIJson.getLookupItem("CloseMenu")).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						p.closeInventory();
					}
				})
				.setItem(lookupGUIJson.getSlotOfItem("LookupGUI", "NextPage"), JsonItemBuilder.fromJson(lookupGUIJson.getLookupItem("NextPage")).build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						// The page total is recounted at click time, so players added to or
						// removed from the cache since this menu was built are taken into account.
						if (page < getMaxPages()) {
							p.openInventory(getLookupGUI(p, page + 1));
						}
					}
				});

		// Indices past the end of the cache are skipped, so the last page simply holds fewer
		// entries.
		for (int j = min; j < max; j++) {
			if (j < cachedPlayer.getPlayers().size()) {
				// The array is rebuilt from the cache map's values on each pass and indexed by
				// position, so which player lands on which page follows the map's iteration order.
				me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player[] players = cachedPlayer.getPlayers().values().toArray(new me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player[0]);
				me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = players[j];

				JsonItemBuilder jsonItem = JsonItemBuilder.fromJson(lookupGUIJson.getLookupItem("Lookup"));

				ItemBuilder i = new ItemBuilder(jsonItem.build(player)).Skull(player.getUuid());

				// The free slot is found by scanning what create() returns after the earlier
				// entries were added, placing each player in the next empty slot of the top five
				// rows.
				inventory.setItem(getAvailableSlot(inventory.create()), i.build(), new InventoryClick() {
					@Override
					public void run(InventoryClickEvent e) {
						// Uses the player captured for this entry, so the detail menu that opens
						// belongs to the clicked skull.
						p.closeInventory();
						p.openInventory(getPlayerLookupGUI(p, player.getUuid()));
					}
				});
			}
		}
		return inventory.create();
    }


	public Inventory getPlayerLookupGUI(Player menuuser, UUID uuid) {
	    final LookupGUIJson lookupGUIJson = getNetworkManagerBridge().getJsonFileManager().getLookupGUIJson();
		final CachedValues cachedValues = getNetworkManagerBridge().getCacheManager().getCachedValues();
		final CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
		InventoryBuilder inventory;
		final me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = cachedPlayer.getPlayer(uuid);

		// Fallback menu, returned unchanged when the UUID is not in the player cache.
		inventory = new InventoryBuilder(null, 27, "&cError Failed to open PlayerLookupGUI");

		if (player != null) {

			// Each item's slot and template come from the PlayerLookupGUI section of the config
			// and are filled from the cached player; the UserName item also gets the player's
			// skull.
			inventory = new InventoryBuilder(null, 27, lookupGUIJson.getMenuTitle("PlayerLookupGUI")
					.replaceAll("%player%", player.getRealName()))
					.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "UserName"), new ItemBuilder(JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("UserName")).build(player)).Skull(player.getUuid()).build())
					.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "NickName"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("NickName")).build(player))
					.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "UUID"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("UUID")).build(player))
					.setItem(player.getOnlineState() ? lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "OnlineStatus") : lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "OfflineStatus"),
							player.getOnlineState() ? JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("OnlineStatus")).build(player) : JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("OfflineStatus")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "Country"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("Country")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "Version"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("Version")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "FirstLogin"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("FirstLogin")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "LastLogout"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("LastLogout")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "Playtime"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("Playtime")).build(player))
                    .setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "LastLogin"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("LastLogin")).build(player));

			// The IP item is added only for viewers holding either permission; other viewers see
			// that slot empty.
			if(menuuser.hasPermission("networkmanager.lookup.ip") || menuuser.hasPermission("networkmanager.admin")) {
                inventory.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "IP"), JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("IP")).build(player));
            }

			// The rank item is shown only when the cached module flag reads "1", ignoring case.
			if (cachedValues.getObject("module_permissions_spigot").toString().equalsIgnoreCase("1")) {
				PermissionPlayer permissionPlayer = getNetworkManagerBridge().getPermissionManager().getPermissionPlayer(player.getUuid());

				JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(lookupGUIJson.getPlayerLookupItem("Rank"));

				if (permissionPlayer!= null) {
					// The rank placeholder takes the permission player's prefix, or an empty
					// string when the prefix is null.
					jsonItemBuilder.name(jsonItemBuilder.getDisplayName().replaceAll("%rank%", permissionPlayer.getPrefix() != null ? permissionPlayer.getPrefix() : ""));
					inventory.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "Rank"), jsonItemBuilder.build());
				} else {
					// Players without a permission record show "-" as their rank.
					jsonItemBuilder.name(jsonItemBuilder.getDisplayName().replaceAll("%rank%", "-"));
					inventory.setItem(lookupGUIJson.getSlotOfItem("PlayerLookupGUI", "Rank"), jsonItemBuilder.build());
				}
			}
		}

		return inventory.create();
	}





	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}
}
