/*
 * Builds and guards the party menu for the requesting player's party. openPartyGUI looks up the
 * player's party and, when there is none, sends a message and stops. Otherwise it rebuilds the
 * menu with updatePartyGUI and opens it. The built inventory is kept in one field shared by every
 * caller, so each build replaces the last. onClick recognises party menus by comparing the clicked
 * inventory's title with that stored menu and cancels the click actions it lists.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Pattern;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.party.NMParty;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class PartyGUI {
	private final NetworkManagerBridge networkManagerBridge;
	/**
	 * Most recently built party menu; null until the first build and overwritten on every
	 * updatePartyGUI call.
	 */
	private Inventory partygui;

	public PartyGUI(NetworkManagerBridge networkManagerBridge) {
		this.networkManagerBridge = networkManagerBridge;
	}

	public void openPartyGUI(Player p) {
		NMParty party = getNetworkManagerBridge().getPartyManager().getPartyByPlayerUuid(p.getUniqueId());
		if(party == null) {
			getNetworkManagerBridge().getPlayer(p.getUniqueId()).sendMessage("&cYou need to be in a party to use this command!");
			return;
		}
		updatePartyGUI(party, p.getUniqueId());
		p.openInventory(partygui);
	}

	public void updatePartyGUI(NMParty party, UUID uuid) {
		// Slot 4 holds a skull of the party owner, with the name marked as leader and a lore line
		// showing the owner's last login time, rendered by format below.
		partygui = new InventoryBuilder(null, 54, "&cPartyGUI")
				.setItem(4, new ItemBuilder(Material.SKULL_ITEM)
						.durability(3)
						.Skull(party.getPartyOwner().getUuid())
						.name("&3&l" + party.getPartyOwner().getNickNameOrUserName()+  " &7(&6&lLEADER&7)").lore("&eOnline since: " + format(party.getPartyOwner().getLastlogin())).build()).create();
	}

	@EventHandler
	public void onClick(InventoryClickEvent e)
	{
		// Events with no clicker, action or clicked item are ignored.
		if(e.getWhoClicked() == null || e.getAction() == null || e.getCurrentItem() == null) {
			return;
		}

		// The cast assumes the clicking entity is a Player.
		Player p = (Player) e.getWhoClicked();
		// Menus are matched by the formatted title prefix of the most recently built party menu;
		// before the first build there is none to match.
		if(partygui != null && e.getInventory().getName().startsWith(getNetworkManagerBridge().format(partygui.getName())))
		{
			// The party menu's title carries no "(page/pages)" part.
			if(e.getInventory().getName().contains("("))
				Integer.parseInt(e.getInventory().getName().split(Pattern.quote("("))[1].split(Pattern.quote("/"))[0]);

			// Each listed action is cancelled and the viewer's inventory view is refreshed, so the
			// client shows the items back in place; actions not listed pass through uncancelled.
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
		}
	}

	/**
	 * Renders an epoch-millisecond timestamp with the date pattern taken from the
	 * "lang_lookup_datetime_format" message, building a new SimpleDateFormat on each call.
	 */
	private String format(long millis) {
		return new SimpleDateFormat(getNetworkManagerBridge().getMessage("lang_lookup_datetime_format")).format(new Date(millis));
	}

	private NetworkManagerBridge getNetworkManagerBridge() {
		return this.networkManagerBridge;
	}
}
