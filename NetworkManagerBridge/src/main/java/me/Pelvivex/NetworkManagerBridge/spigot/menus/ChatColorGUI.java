/*
 * Builds a 54-slot chest menu in which each configured item sets the clicking player's chat color
 * when clicked. getChatColorGUI reads the slot and item for each named entry from ChatColorGUIJson
 * and resolves the clicker to an NMPlayer. It then attaches a click handler that closes the menu
 * and calls setChatColor with a fixed ChatColor and an optional display name. setChatColor checks
 * the per-color or admin permission, stores the color on the NMPlayer only if allowed, and tells
 * the player either way.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.modules.player.NMPlayer;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.ChatColorGUIJson;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class ChatColorGUI {

    /**
     * Shared plugin instance, used to reach the JSON menu config and the player registry.
     */
    private final NetworkManagerBridge networkManagerBridge;

    /**
     * Package-private, so only code in the menus package can create this menu.
     */
    ChatColorGUI(NetworkManagerBridge networkManagerBridge)
    {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * Returns a fresh Inventory on each call and does not open it; the caller opens it. Its click
     * handlers capture both p and the NMPlayer looked up here.
     */
    public Inventory getChatColorGUI(Player p)
    {

        // Every slot number, item and the title come from this config object, looked up by fixed
        // keys such as "DarkRed" and "Clear".
        final ChatColorGUIJson chatColorGUIJson = getNetworkManagerBridge().getJsonFileManager().getChatColorGUIJson();

        // The lookup result is cast straight to NMPlayer and is fetched once per menu build, so
        // every handler below acts on this same object.
        final NMPlayer player = (NMPlayer) getNetworkManagerBridge().getPlayer(p.getUniqueId());
        /*
        Chat Colors
        */

        return new InventoryBuilder(null, 54, chatColorGUIJson.getMenuTitle())
                .setItem(chatColorGUIJson.getSlotOfItem("DarkRed"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("DarkRed")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Each handler closes the menu first, then applies the color or sends the
                        // permission message.
                        p.closeInventory();
                        // A non-null third argument replaces the name built from the ChatColor in
                        // both chat messages, here "Dark Red".
                        setChatColor(player, ChatColor.DARK_RED, "Dark Red");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Black"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Black")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        // Passing null makes setChatColor build the shown name from
                        // ChatColor.BLACK's own name.
                        setChatColor(player, ChatColor.BLACK, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("DarkBlue"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("DarkBlue")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.DARK_BLUE, "Dark Blue");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("LightBlue"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("LightBlue")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        // AQUA is shown to the player as "Light Blue", so the text comes from this
                        // argument rather than from the color's name.
                        setChatColor(player, ChatColor.AQUA, "Light Blue");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Cyan"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Cyan")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.DARK_AQUA, "Cyan");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Silver"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Silver")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.GRAY, "Silver");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("DarkGreen"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("DarkGreen")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.DARK_GREEN, "Dark Green");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Green"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Green")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.GREEN, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Purple"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Purple")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.DARK_PURPLE, "Purple");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Orange"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Orange")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        // GOLD is shown as "Orange" through the custom name.
                        setChatColor(player, ChatColor.GOLD, "Orange");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Pink"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Pink")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.LIGHT_PURPLE, "Pink");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Blue"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Blue")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.BLUE, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Gray"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Gray")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.DARK_GRAY, "Gray");
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("White"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("White")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.WHITE, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Yellow"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Yellow")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.YELLOW, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Red"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Red")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        setChatColor(player, ChatColor.RED, null);
                    }
                })
                .setItem(chatColorGUIJson.getSlotOfItem("Clear"), JsonItemBuilder.fromJson(chatColorGUIJson.getItem("Clear")).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        p.closeInventory();
                        // RESET clears the color, and the message reads "the default chat color"
                        // in place of a color name.
                        setChatColor(player, ChatColor.RESET, "the default chat color");
                    }
                }).create();
    }

    /**
     * customName, when not null, is the color's shown name. When it is null, the name comes from
     * chatColor.getName() passed through Methods.firstUpperCase with underscores turned into
     * spaces.
     */
    private void setChatColor(NMPlayer nmPlayer, ChatColor chatColor, String customName) {
        // The permission node is "networkmanager.chatcolor." plus the lowercased color name.
        // DARK_RED, for example, needs "networkmanager.chatcolor.dark_red", and
        // "networkmanager.admin" passes every color.
        if (!nmPlayer.hasPermission("networkmanager.chatcolor." + chatColor.getName().toLowerCase()) && !nmPlayer.hasPermission("networkmanager.admin")) {
            if (customName == null) {
                // The name is lowercased before firstUpperCase here, and the color code goes in
                // front of the name so the name shows in that color.
                nmPlayer.sendMessage("&7You do not have permission to use" + " &a%color%&7!".replaceAll("%color%", chatColor + Methods.firstUpperCase(chatColor.getName().toLowerCase().replaceAll("_", " "))));
            } else {
                nmPlayer.sendMessage("&7You do not have permission to use" + " &a%color%&7!".replaceAll("%color%", chatColor + customName));
            }
        } else {
            // The color is stored only on this branch; a player without permission keeps the color
            // they had.
            nmPlayer.setChatColor(chatColor);
            if (customName == null) {
                // Here firstUpperCase runs on getName() without lowercasing, and underscores are
                // replaced after that call.
                nmPlayer.sendMessage("&7You messages will now appear in" + " " + chatColor + Methods.firstUpperCase(chatColor.getName()).replaceAll("_", " "));
            } else {
                nmPlayer.sendMessage("&7You messages will now appear in" + " " + chatColor + customName);
            }
        }
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
