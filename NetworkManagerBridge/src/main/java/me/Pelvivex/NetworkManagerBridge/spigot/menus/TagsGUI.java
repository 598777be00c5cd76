/*
 * Builds a paged 54-slot chest menu listing the tags cached for the current server, and lets a
 * player pick or clear their tag by clicking. openTagsGUI places the navigation and control items
 * from the TagsGUIJson settings, then fills slots 0 to 44 with up to 45 tags for the requested
 * page, putting each one into the first empty slot found by getAvailableSlot. Each item carries an
 * InventoryClick callback. Page buttons call openTagsGUI again with a neighbouring page, and tag
 * clicks write the chosen tag id to the bridge's player object and to CachedPlayer. getMaxPages
 * works out the page count from the cached tag list each time it is called, so the count follows
 * changes to the cache.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.menus;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.ItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryBuilder;
import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.inventory.InventoryClick;
import me.Pelvivex.NetworkManagerBridge.utils.files.menus.TagsGUIJson;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedPlayer;
import me.Pelvivex.NetworkManagerBridgeAPI.cache.modules.CachedTags;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.tags.Tag;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

public class TagsGUI {

    /**
     * Bridge plugin instance through which every lookup goes: the JSON menu settings, the caches,
     * the config, the language messages and the player records.
     */
    private final NetworkManagerBridge networkManagerBridge;

    /**
     * Package-private, so the menu is created from inside this package. The bridge kept here is
     * also used by the click callbacks, which run after the menu has been opened.
     */
    TagsGUI(NetworkManagerBridge networkManagerBridge) {
        this.networkManagerBridge = networkManagerBridge;
    }

    //find the first empty slot in the inventory
    private int getAvailableSlot(Inventory inv) {
        // Only slots 0 to 44, the top five rows, are searched. The bottom row (45 to 53) is left
        // out, so tags never land in slots 47 and 51, where the clear buttons sit.
        Integer[] slots = new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44};
        for(int available : slots) {
            if(inv.getItem(available) == null) {
                return available;
            }
        }
        // Returns -1 when slots 0 to 44 are all filled; the calls in openTagsGUI pass the result
        // to setItem without checking it.
        return -1;
    }

    //open the tags gui
    public void openTagsGUI(Player p, int page) {
        TagsGUIJson tagsGUIJson = getNetworkManagerBridge().getJsonFileManager().getTagsGUIJson();
        // The title gets " (%page%/%max_page%)" appended and filled in, so page 2 of 3 reads
        // "<title> (2/3)". %tags% is filled with the size of the tag list for the bridge's
        // getServerName(), while the tag slots below read the list for the config manager's server
        // name.
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        CachedPlayer cachedPlayer = getNetworkManagerBridge().getCacheManager().getCachedPlayer();
        // The viewer's player record as held by the bridge. The clear-tag callbacks capture it,
        // while the tag callbacks look the clicker up again from the event.
        me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManagerBridge().getPlayer(p.getUniqueId());

        //get the max pages of the inventory
        int max_page = getMaxPages();

        //create the inventory with the methods provided in the inventory util class
        InventoryBuilder inventory = new InventoryBuilder(null, 54, (tagsGUIJson
                .getMenuTitle() + " (%page%/%max_page%)").replace("%page%", String.valueOf(page))
                .replace("%max_page%", String.valueOf(max_page))
                .replace("%tags%", String.valueOf(cachedTags.getTags(getNetworkManagerBridge().getServerName()).size())))

                //V PREVIOUS PAGE ITEM V
                .setItem(tagsGUIJson.getSlotOfItem("PreviousPage"), JsonItemBuilder.fromJson(tagsGUIJson.getPreviousPageItem()).build(), new InventoryClick() {
                    //define the inventory click event
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Going back works only from page 2 upward; on page 1 the click does
                        // nothing. Going back builds a fresh menu for page - 1 rather than
                        // changing this one.
                        if(page > 1) {
                            openTagsGUI(p, page - 1);
                        }
                    }
                })

                //V CLEAR TAG ITEM V
                .setItem(47, JsonItemBuilder.fromJson(tagsGUIJson.getClearTagItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Resets the tag to id 0, which this menu uses for no tag, on the bridge's
                        // player object and in CachedPlayer. It then messages the player with the
                        // prefix filled in and closes the menu.
                        player.setTagid(0);
                        // The cache update passes false as its third argument, as every other tag
                        // change in this menu does.
                        cachedPlayer.updatePlayerTagID(player.getUuid(), 0, false);
                        getNetworkManagerBridge().msg(p, getNetworkManagerBridge()
                                .getMessage(player.getLanguage(), "lang_tags_clear")
                                .replace("%pluginprefix%", getNetworkManagerBridge()
                                        .getMessage(player.getLanguage(), "lang_prefix")));
                        p.closeInventory();
                    }
                })

                //V CLOSE MENU ITEM V
                .setItem(tagsGUIJson.getSlotOfItem("CloseMenu"), JsonItemBuilder.fromJson(tagsGUIJson.getCloseMenuItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // Only closes the menu; no tag state changes.
                        p.closeInventory();
                    }
                })

                //V CLEAR TAG ITEM V
                .setItem(51, JsonItemBuilder.fromJson(tagsGUIJson.getClearTagItem()).build(), new InventoryClick() {
                    // Second clear button at slot 51. It is built from the same ClearTagItem JSON
                    // as the one at 47 and does the same thing.
                    @Override
                    public void run(InventoryClickEvent e) {
                        //remove tag from player when clicking this
                        player.setTagid(0);
                        cachedPlayer.updatePlayerTagID(player.getUuid(), 0, false);
                        getNetworkManagerBridge().msg(p, getNetworkManagerBridge()
                                .getMessage(player.getLanguage(), "lang_tags_clear")
                                .replace("%pluginprefix%", getNetworkManagerBridge()
                                        .getMessage(player.getLanguage(), "lang_prefix")));
                        p.closeInventory();
                    }
                })

                //V NEXT PAGE ITEM V
                .setItem(tagsGUIJson.getSlotOfItem("NextPage"), JsonItemBuilder.fromJson(tagsGUIJson.getNextPageItem()).build(), new InventoryClick() {
                    @Override
                    public void run(InventoryClickEvent e) {
                        // The upper bound is worked out again at click time instead of using
                        // max_page, so tags added to or removed from the cache since the menu
                        // opened are counted.
                        if(page < getMaxPages()) {
                            openTagsGUI(p, page + 1);
                        }
                    }
                });

        //range of tag indexes shown on this page
        int min = (page - 1) * 45;
        // Page 1 covers indexes 0 to 44 and page 3 covers 90 to 134; max is exclusive.
        int max = page * 45;
        for (int j = min; j < max; j++) {
            // Indexes past the end of the list are skipped, so the last page is only partly
            // filled. For example, 100 tags on page 3 fill indexes 90 to 99 only.
            if (j < cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).size()) {
                //get the tags of this server
                Tag[] tags = cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).toArray(new Tag[0]);
                // Tags are taken by position in the array built from the cached collection, so
                // which tag lands on which page follows that collection's iteration order.
                Tag tag = tags[j];
                //create a JsonItemBuilder from the items mentioned in the json files tags section
                JsonItemBuilder jsonItemBuilderTagItem = JsonItemBuilder.fromJson(tagsGUIJson.getTagItem());
                // Both item variants are built for every tag; the permission and option checks
                // further down decide which one is shown.
                JsonItemBuilder jsonItemBuilderTagNoAccessItem = JsonItemBuilder.fromJson(tagsGUIJson.getTagNoAccessItem());

                //create an ItemBuilder from the JsonItemBuilder
                ItemBuilder tagItem = new ItemBuilder(Material.getMaterial(jsonItemBuilderTagItem.getMaterial()))
                        .name(jsonItemBuilderTagItem
                                .getDisplayName()
                                .replace("%name%", tag.getName())
                                .replace("%tag%", tag.getTag())
                                .replace("%id%", String.valueOf(tag.getId())))
                        .amount(jsonItemBuilderTagItem.getMaterialAmount());

                //create the tag lore trough a for each loop and replace the placeholders with the tag id, name, tag,
                //server and description
                for(String lore : jsonItemBuilderTagItem.getLore()) {
                    // Each template line is added on its own, with %newline% turned into a line
                    // break. The display name above fills only %name%, %tag% and %id%, not
                    // %description% or %server%.
                    tagItem.lore(lore.replace("%newline%", "\n")
                            .replace("%tag%", tag.getTag())
                            .replace("%description%", tag.getDescription())
                            .replace("%server%", tag.getServer())
                            .replace("%name%", tag.getName())
                            .replace("%id%", String.valueOf(tag.getId())));
                }

                //create the tag item without acces item
                ItemBuilder tagNoAccessItem = new ItemBuilder(Material.getMaterial(jsonItemBuilderTagNoAccessItem.getMaterial()))
                        .name(jsonItemBuilderTagNoAccessItem
                                .getDisplayName()
                                .replace("%name%", tag.getName())
                                .replace("%tag%", tag.getTag())
                                .replace("%id%", String.valueOf(tag.getId())))
                        .amount(jsonItemBuilderTagNoAccessItem.getMaterialAmount());

                //same here
                for(String lore : jsonItemBuilderTagNoAccessItem.getLore()) {
                    tagNoAccessItem.lore(lore.replace("%newline%", "\n")
                            .replace("%tag%", tag.getTag())
                            .replace("%description%", tag.getDescription())
                            .replace("%server%", tag.getServer())
                            .replace("%name%", tag.getName())
                            .replace("%id%", String.valueOf(tag.getId())));
                }

                //check if the player can access the tag and then show accordingly
                if(tagsGUIJson.getShowNoAccessItemOption()) {
                    //V NO ACCESS TO TAG V
                    if (!p.hasPermission("networkmanager.tags." + tag.getName()) && !p.hasPermission("networkmanager.tags.*") && !p.hasPermission("networkmanager.admin")) {

                        // A player holding none of the three permissions (the tag's own, the
                        // wildcard or admin) sees the no-access item. Clicking it only sends the
                        // no-permission message naming the tag. getAvailableSlot is given
                        // inventory.create() so that the search sees the items already placed for
                        // earlier tags.
                        inventory.setItem(getAvailableSlot(inventory.create()), tagNoAccessItem.build(), new InventoryClick() {
                            @Override
                            public void run(InventoryClickEvent e) {
                                // The clicker is read from the event and shadows the outer p, so
                                // the lookup and the message below are for whoever clicked.
                                Player p = (Player) e.getWhoClicked();
                                me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManagerBridge().getPlayer(p.getUniqueId());
                                getNetworkManagerBridge().msg(p, getNetworkManagerBridge()
                                        .getMessage(player.getLanguage(), "lang_tags_nopermission")
                                        .replace("%pluginprefix%", getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_prefix"))
                                        .replace("%tag%", tag.getTag()));
                            }
                        });

                        //V HAS ACCESS TO TAG V
                    } else {
                        inventory.setItem(getAvailableSlot(inventory.create()), tagItem.build(), new InventoryClick() {
                            @Override
                            public void run(InventoryClickEvent e) {
                                // Permissions are checked again at click time because they can
                                // change while the menu is open. A player who has lost them gets
                                // the no-permission message and keeps their current tag.
                                Player p = (Player) e.getWhoClicked();
                                me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManagerBridge().getPlayer(p.getUniqueId());
                                //check again if the player has access
                                if (!p.hasPermission("networkmanager.tags." + tag.getName()) && !p.hasPermission("networkmanager.tags.*") && !p.hasPermission("networkmanager.admin")) {
                                    getNetworkManagerBridge().msg(p, getNetworkManagerBridge()
                                            .getMessage(player.getLanguage(), "lang_tags_nopermission")
                                            .replace("%pluginprefix%", getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_prefix"))
                                            .replace("%tag%", tag.getTag()));
                                } else {
                                    // Sets the tag on a fresh lookup of the clicker's record and
                                    // then in CachedPlayer, in the same way as the clear buttons
                                    // but with this tag's id.
                                    getNetworkManagerBridge().getPlayer(p.getUniqueId()).setTagid(tag.getId());
                                    cachedPlayer.updatePlayerTagID(player.getUuid(), tag.getId(), false);
                                    // The confirmation goes through the API player object's
                                    // sendMessage, not the bridge's msg used for the other
                                    // messages.
                                    player.sendMessage(getNetworkManagerBridge()
                                            .getMessage(player.getLanguage(), "lang_tags_change").replace("%pluginprefix%", getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_prefix"))
                                            .replace("%tag%", tag.getTag()));
                                    p.closeInventory();
                                }
                            }
                        });
                    }
                    //do the same without the no access item being printed to the inventory
                }else {
                    // With the option off, every tag shows the normal item whatever the viewer's
                    // permissions. The permission check then happens only on click, with the same
                    // handling as the branch above.
                    inventory.setItem(getAvailableSlot(inventory.create()), tagItem.build(), new InventoryClick() {
                        @Override
                        public void run(InventoryClickEvent e) {
                            Player p = (Player) e.getWhoClicked();
                            me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player player = getNetworkManagerBridge().getPlayer(p.getUniqueId());
                            if (!p.hasPermission("networkmanager.tags." + tag.getName()) && !p.hasPermission("networkmanager.tags.*") && !p.hasPermission("networkmanager.admin")) {
                                getNetworkManagerBridge().msg(p, getNetworkManagerBridge()
                                        .getMessage(player.getLanguage(), "lang_tags_nopermission")
                                        .replace("%pluginprefix%", getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_prefix"))
                                        .replace("%tag%", tag.getTag()));
                            } else {
                                getNetworkManagerBridge().getPlayer(p.getUniqueId()).setTagid(tag.getId());
                                cachedPlayer.updatePlayerTagID(player.getUuid(), tag.getId(), false);
                                player.sendMessage(getNetworkManagerBridge()
                                        .getMessage(player.getLanguage(), "lang_tags_change").replace("%pluginprefix%", getNetworkManagerBridge().getMessage(player.getLanguage(), "lang_prefix"))
                                        .replace("%tag%", tag.getTag()));
                                p.closeInventory();
                            }
                        }
                    });
                }
            }
        }

        //open the inventory for the player
        p.openInventory(inventory.create());
    }

    //get the max pages of the inventory based on how many tags there are
    private int getMaxPages() {
        CachedTags cachedTags = getNetworkManagerBridge().getCacheManager().getCachedTags();
        // Counts the tags for the config manager's server name, the same list the tag slots are
        // filled from.
        int tags = cachedTags.getTags(getNetworkManagerBridge().getConfigManager().getServerName()).size();
        // Must match the 45 tag slots per page used in openTagsGUI; if only one of them changes,
        // the page count and the pages shown no longer agree.
        int chestSize = 45;
        int max_page = 0;
        // 0 tags give 1 page, 45 give 1, 46 give 2 and 100 give 3 (100 -> 55 -> 10 -> -35). The
        // loop keeps going while tags remain, and runs at least once.
        while(tags > 0 || max_page == 0) {
            tags -= chestSize;
            max_page += 1;
        }
        return max_page;
    }

    /**
     * Single accessor for the bridge, used throughout the class, including from the anonymous
     * click callbacks.
     */
    private NetworkManagerBridge getNetworkManagerBridge() {
        return networkManagerBridge;
    }
}
