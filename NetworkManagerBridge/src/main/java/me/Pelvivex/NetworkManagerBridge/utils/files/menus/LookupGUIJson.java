/*
 * Builds and reads the default layout for two menus: a paged lookup list and a per-player detail
 * view, both stored in lookupgui.json. init writes the defaults only when the file is empty. Each
 * menu becomes an object with a Title and an Items map. Each item comes from a JsonItemBuilder
 * whose JSON text is parsed back into an object so a Slot can be attached. The getters read that
 * structure back by taking element 0 of the array stored under the menu key, so the file must
 * already hold that shape when they are called.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class LookupGUIJson extends JSONFile {

    /**
     * Only the parent varies between instances; the file name is fixed and both are handed
     * straight to JSONFile.
     */
    public LookupGUIJson(String parent) {
        super(parent, "lookupgui.json");
    }

    /**
     * Defaults are written only when the file is empty, so an existing file is never merged with
     * them. A key added here later will not appear in a file written earlier, and the getters will
     * fail when asked for it.
     */
    public void init() {
        if (this.isEmpty()) {
            JsonObject jsonObjectLookupGUI = new JsonObject();
            jsonObjectLookupGUI.addProperty("Title", "&cLookupGUI");
            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", this.createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", this.createDefaultPreviousPageItem());
            jsonObjectItems.add("Lookup", this.createLookupItem());
            jsonObjectItems.add("CloseMenu", this.createDefaultCloseMenuItem());
            jsonObjectLookupGUI.add("Items", jsonObjectItems);
            // The menu object is stored with addValuesToList, which is why every getter reads the
            // value back as a JsonArray and takes element 0 instead of reading an object directly.
            this.addValuesToList("LookupGUI", jsonObjectLookupGUI);
            JsonObject jsonObjectPlayerLookupGUI = new JsonObject();
            jsonObjectPlayerLookupGUI.addProperty("Title", "&c%player%'s Data");
            JsonObject jsonObjectPlayerItems = new JsonObject();
            jsonObjectPlayerItems.add("UserName", this.createPlayerLookupUserNameItem());
            jsonObjectPlayerItems.add("NickName", this.createPlayerLookupNickNameItem());
            jsonObjectPlayerItems.add("UUID", this.createPlayerLookupUUIDItem());
            // OnlineStatus and OfflineStatus both use slot 19 and the same %status% name,
            // differing only in durability (10 versus 1), so a menu can put one or the other in
            // the same spot.
            jsonObjectPlayerItems.add("OnlineStatus", this.createPlayerLookupOnlineStatusItem());
            jsonObjectPlayerItems.add("OfflineStatus", this.createPlayerLookupOfflineStatusItem());
            jsonObjectPlayerItems.add("Country", this.createPlayerLookupCountryItem());
            jsonObjectPlayerItems.add("Version", this.createPlayerLookupVersionItem());
            jsonObjectPlayerItems.add("FirstLogin", this.createPlayerLookupFirstLoginItem());
            jsonObjectPlayerItems.add("LastLogin", this.createPlayerLookupLastLoginItem());
            jsonObjectPlayerItems.add("Playtime", this.createPlayerLookupPlaytimeItem());
            jsonObjectPlayerItems.add("LastLogout", this.createPlayerLookupLastLogoutItem());
            jsonObjectPlayerItems.add("IP", this.createPlayerLookupIPItem());
            jsonObjectPlayerItems.add("Rank", this.createPlayerLookupRankItem());
            jsonObjectPlayerLookupGUI.add("Items", jsonObjectPlayerItems);
            this.addValuesToList("PlayerLookupGUI", jsonObjectPlayerLookupGUI);
        }
    }

    /**
     * menu is a top-level key written by init, "LookupGUI" or "PlayerLookupGUI". The returned
     * title keeps its & codes and any %player% placeholder unchanged for the caller to replace.
     */
    public String getMenuTitle(String menu) {
        JsonArray array = this.getValue(menu, JsonArray.class);
        return array.get(0).getAsJsonObject().get("Title").getAsString();
    }

    /**
     * Reads Items.<item>.Slot in the chosen menu. Lookup has no Slot, so get("Slot") returns null
     * and getAsInt throws a NullPointerException. An unknown item name fails the same way one step
     * earlier, because getAsJsonObject returns null for a missing key.
     */
    public Integer getSlotOfItem(String menu, String item) {
        JsonArray array = this.getValue(menu, JsonArray.class);
        JsonObject items = array.get(0).getAsJsonObject().getAsJsonObject("Items");
        return items.getAsJsonObject(item).get("Slot").getAsInt();
    }

    /**
     * Serialises the stored item object back to JSON text. The caller receives the builder's
     * output plus the Slot property where init added one.
     */
    public String getLookupItem(String item) {
        JsonArray array = this.getValue("LookupGUI", JsonArray.class);
        JsonObject items = array.get(0).getAsJsonObject().getAsJsonObject("Items");
        return items.getAsJsonObject(item).toString();
    }

    /**
     * Works like getLookupItem but reads PlayerLookupGUI; item must match a key written in init,
     * for example "Rank" or "IP".
     */
    public String getPlayerLookupItem(String item) {
        JsonArray array = this.getValue("PlayerLookupGUI", JsonArray.class);
        JsonObject items = array.get(0).getAsJsonObject().getAsJsonObject("Items");
        return items.getAsJsonObject(item).toString();
    }

    /**
     * The builder yields a JSON string, and parsing it back gives a mutable JsonObject that Slot
     * can be added to. If toJson produced anything but an object, getAsJsonObject would throw
     * IllegalStateException.
     */
    private JsonElement createDefaultNextPageItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("ARROW").amount(1).name("Next").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 53);
        return jsonObject;
    }

    private JsonElement createDefaultPreviousPageItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("ARROW").amount(1).name("Previous").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 45);
        return jsonObject;
    }

    /**
     * No Slot is added here, unlike every other item in this file, so getSlotOfItem cannot be used
     * for Lookup. Its name and lore hold placeholders such as %playername% and %playtime% for a
     * caller to replace.
     */
    private JsonElement createLookupItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).durability((short) 3).name("&7Username: &c%playername%").lore("&4» &cNickname: &7%nickname%").lore("&4» &cUUID: &7%uuid%").lore("&4» &cCountry: &7%country%").lore("&4» &cLatest MC Version: &7%version%").lore("&4» &cFirst Login: &7%firstlogin%").lore("&4» &cLast Login: &7%lastlogin%").lore("&4» &cLast Logout: &7%lastlogout%").lore("&4» &cOnline: &7%status%").lore("&4» &cLanguage: &7%language%").lore("&4» &cPlaytime: &7%playtime%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createPlayerLookupUserNameItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).name("&7Username: &c%username%").durability((short) 3).toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 1);
        return jsonObject;
    }

    private JsonElement createPlayerLookupNickNameItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("NAME_TAG").amount(1).name("&7Nickname: &c%nickname%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 2);
        return jsonObject;
    }

    private JsonElement createPlayerLookupUUIDItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOWL").amount(1).name("&7UUID: &c%uuid%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 9);
        return jsonObject;
    }

    private JsonElement createPlayerLookupOnlineStatusItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("INK_SACK").amount(1).name("%status%").durability((short) 10).toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 19);
        return jsonObject;
    }

    private JsonElement createPlayerLookupOfflineStatusItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("INK_SACK").amount(1).name("%status%").durability((short) 1).toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 19);
        return jsonObject;
    }

    /**
     * Country, FirstLogin, LastLogin and LastLogout are skull items with durability 3, each with
     * its own skullData string. Apart from that string, they differ from the UserName skull only
     * in name and slot.
     */
    private JsonElement createPlayerLookupCountryItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).name("&7Country: &c%country%").durability((short) 3).skullData("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmU5NjlmYjE2ZTdkZTY5NGU4OGIxNWYxMmFlMDIyYjQ2NGYzZGMxZmFjNGQyMWVkMjVjYTc5NDI1NDZmYyJ9fX0=").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 20);
        return jsonObject;
    }

    private JsonElement createPlayerLookupVersionItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BRICK").amount(1).name("&7Version: &c%version%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 21);
        return jsonObject;
    }

    private JsonElement createPlayerLookupFirstLoginItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).name("&7FirstLogin: &c%firstlogin%").durability((short) 3).skullData("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjUyN2ViYWU5ZjE1MzE1NGE3ZWQ0OWM4OGMwMmI1YTlhOWNhN2NiMTYxOGQ5OTE0YTNkOWRmOGNjYjNjODQifX19").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 23);
        return jsonObject;
    }

    private JsonElement createPlayerLookupLastLoginItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).name("&7Last Login: &c%lastlogin%").durability((short) 3).skullData("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjNmYWJjMzg5MWM5NjJjOTEzOTU5ZDY1YmU5MGRhYTVkZTEyMTFmYTQwODdkYWUzODZmZjRlZDQyNDhmIn19fQ==").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 24);
        return jsonObject;
    }

    private JsonElement createPlayerLookupPlaytimeItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WATCH").amount(1).name("&7Playtime: &c%playtime%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 25);
        return jsonObject;
    }

    private JsonElement createPlayerLookupLastLogoutItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("SKULL_ITEM").amount(1).name("&7Last Logout: &c%lastlogout%").durability((short) 3).skullData("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYjQxMzcyMzJhYjE5MTE5OTQ0ODFhNzI5OTZiODRiY2VkOGZhOTI4MjFlNGY3NjNmMTNhMjNjODcwM2NlYSJ9fX0=").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 26);
        return jsonObject;
    }

    private JsonElement createPlayerLookupIPItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("GHAST_TEAR").amount(1).name("&7IP: &c%ip%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 12);
        return jsonObject;
    }

    private JsonElement createPlayerLookupRankItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("GOLD_INGOT").amount(1).name("&7Rank: &c%rank%").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 4);
        return jsonObject;
    }

    /**
     * Close sits at slot 49, between Previous at 45 and Next at 53.
     */
    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
