/*
 * Builds and opens a menu that lists the network's lobby servers, with one item per lobby and a
 * close item in the middle of the bottom row. openLobbySelectorGUI asks BungeeUtils to refresh
 * player counts, rebuilds the menu through updateLobbySelectorGUI, then opens the result. The
 * built Inventory is kept in one field that every rebuild overwrites, so updateLobbySelectorGUI
 * must run before any open. Lobby items are filled from config templates with placeholders, and
 * clicking one sends the player to that server.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.LobbySelectorGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedServers;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.servers.Server;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class LobbySelectorGUI {

    private final NetworkManagerBridge networkManagerBridge;
    /**
     * Holds the most recently built menu. It stays null until updateLobbySelectorGUI runs, and
     * openLobbySelectorGUI relies on it being rebuilt just before opening.
     */
    private Inventory lobbySelectorGUI;

    LobbySelectorGUI(NetworkManagerBridge networkManagerBridge)
    {
        this.networkManagerBridge = networkManagerBridge;
    }

    /**
     * The order matters: the rebuild assigns lobbySelectorGUI, and openInventory reads it.
     */
    public void openLobbySelectorGUI(Player p)
    {
        getNetworkManagerBridge().getBungeeUtils().sendPlayerCountNMServers();//Updates the playercount of Servers
        updateLobbySelectorGUI(p);
        p.openInventory(lobbySelectorGUI);
    }
    /**
     * Rebuilds the menu from the cached lobby list and stores it in lobbySelectorGUI without
     * opening it. Click handlers capture p, so connect requests go for the player passed here.
     */
    public void updateLobbySelectorGUI(Player p)
    {

        final LobbySelectorGUIJson lobbySelectorGUIJson = getNetworkManagerBridge().getJsonFileManager().getLobbySelectorGUIJson();

        final CachedServers cachedServers = getNetworkManagerBridge().getCacheManager().getCachedServers();

        // Rows grow from 2 while rows * 9 < lobbies + 1 (the close item). For example, 25 lobbies
        // give 3 rows (27 slots). The cap of 6 rows keeps the size at most 54 slots.
        int lines = 2;
        // The snapshot into an array fixes both the count used for sizing and the order used for
        // slot filling.
        final Server[] servers = cachedServers.getLobbies().toArray(new Server[0]);

        while (lines * 9 < (servers.length + 1))
        {
            lines++;
        }
        // With 54 or more lobbies the loop passes 6. For example, 60 lobbies give 7, which is
        // capped to 6.
        if(lines > 6)
        {
            lines = 6;
        }
        final InventoryBuilder inventory = new InventoryBuilder(null, lines * 9, lobbySelectorGUIJson.getMenuTitle());
        // The close slot is always lines*9-5, the middle of the bottom row: 13, 22, 31, 40 or 49
        // for 2 to 6 rows.
        if(lines == 2)
        {
            inventory.setItem(13, JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                @Override
                public void run(InventoryClickEvent e) {p.closeInventory();}
            });
        }

        else if(lines == 3)
        {
            inventory.setItem(22, JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                @Override
                public void run(InventoryClickEvent e) {p.closeInventory();}
            });
        }

        else if(lines == 4)
        {
            inventory.setItem(31, JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                @Override
                public void run(InventoryClickEvent e) {p.closeInventory();}
            });
        }

        else if(lines == 5)
        {
            inventory.setItem(40, JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                @Override
                public void run(InventoryClickEvent e) {p.closeInventory();}
            });
        }

        else if(lines == 6)
        {
            inventory.setItem(49, JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                @Override
                public void run(InventoryClickEvent e) {p.closeInventory();}
            });
        }
        // Lobbies fill slots from 0 in the iteration order of getLobbies. The close item was
        // placed first, at its own slot, which the lobbies skip; lobbies past the last slot are left out.
        int slot = 0;
        for(final Server server : servers)
        {
            // Skips the index that holds the close item, lines*9-5, so no lobby is written over
            // it.
            if(slot == lines * 9 - 5)
            {
                slot++;
            }
            // Only reached when lobbies outnumber the free slots. With 6 rows, 53 lobbies fit and
            // the rest are dropped.
            if(slot >= lines * 9)
            {
                break;
            }
            StringBuilder allowedversions = new StringBuilder();
            // Joins the versions with ", ", for example ["1.8","1.12"] gives "1.8, 1.12". A null
            // array leaves the text empty.
            if(server.getAllowedVersions() != null)
            {
                for(final String allowedversion : server.getAllowedVersions())
                {
                    allowedversions.append(allowedversion).append(", ");
                }
                if(allowedversions.length() > 0 && server.getAllowedVersions().length > 0)
                {
                    // Strip the trailing ", " separator
                    allowedversions = new StringBuilder(allowedversions.substring(0, allowedversions.length() - 2));
                }
            }
            // The lobby this plugin runs on uses the current-lobby template; every other lobby
            // uses the regular lobby template. Both get the same placeholders and the same click
            // action.
            if(server.getServerName().equals(getNetworkManagerBridge().getServerName()))
            {
                final JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(lobbySelectorGUIJson.getCurrentLobbyItem());
                // The template's material string is resolved by name through Material.getMaterial.
                // The display name fills %name%, %motd% and %id%.
                ItemBuilder item = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial()))
                        .name(jsonItemBuilder.getDisplayName().replace("%name%", server.getServerName()).replace("%motd%", String.valueOf(server.getMotd())).replace("%id%", String.valueOf(server.getId())))
                        .amount(jsonItemBuilder.getMaterialAmount());
                for(final String lore : jsonItemBuilder.getLore())
                {
                    // Each lore line fills %players% from the BungeeUtils count for this server,
                    // along with %motd%, %id% and the joined %allowedversions%.
                    item.lore(lore.replace("%players%", String.valueOf(getNetworkManagerBridge().getBungeeUtils().getPlayerCount(server.getServerName()))).replace("%motd%", String.valueOf(server.getMotd())).replace("%id%", String.valueOf(server.getId())).replace("%allowedversions%", allowedversions.toString()));
                }
                // Clicking asks BungeeUtils to connect p to this server by name, even when it is
                // the current lobby.
                inventory.setItem(slot, item.build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {getNetworkManagerBridge().getBungeeUtils().sendConnect(p, server.getServerName());}
                });
            }
            else
            {
                final JsonItemBuilder jsonItemBuilder = JsonItemBuilder.fromJson(lobbySelectorGUIJson.getLobbyItem());
                ItemBuilder item = new ItemBuilder(Material.getMaterial(jsonItemBuilder.getMaterial()))
                        .name(jsonItemBuilder.getDisplayName().replace("%name%", server.getServerName()).replace("%motd%", String.valueOf(server.getMotd())).replace("%id%", String.valueOf(server.getId())))
                        .amount(jsonItemBuilder.getMaterialAmount());
                for(final String lore : jsonItemBuilder.getLore())
                {
                    item.lore(lore.replace("%players%", String.valueOf(getNetworkManagerBridge().getBungeeUtils().getPlayerCount(server.getServerName()))).replace("%motd%", String.valueOf(server.getMotd())).replace("%id%", String.valueOf(server.getId())).replace("%allowedversions%", allowedversions.toString()));
                }
                inventory.setItem(slot, item.build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {getNetworkManagerBridge().getBungeeUtils().sendConnect(p, server.getServerName());}
                });
            }
            slot++;
        }
        // The built menu replaces whatever the previous call stored.
        lobbySelectorGUI = inventory.create();
    }

    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
