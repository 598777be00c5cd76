package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

/**
 * Unlike LookupGUIJson, Title is a plain top-level value and Items is stored through
 * addValuesToList. The title is read directly, and items are read from element 0 of the Items
 * array.
 */
public class PlaytimeGUIJson extends JSONFile {

    public PlaytimeGUIJson(String parent) {
        super(parent, "playtimegui.json");
    }

    /**
     * Defaults are written only to an empty file, so existing edits survive a restart.
     */
    public void init() {
        if (this.isEmpty()) {
            this.setDefault("Title", "&cPlaytimeGUI");
            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", this.createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", this.createDefaultPreviousPageItem());
            jsonObjectItems.add("Playtime", this.createPlaytimeItem());
            jsonObjectItems.add("CloseMenu", this.createDefaultCloseMenuItem());
            this.addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {
        return this.getValue("Title", String.class);
    }

    /**
     * Returns the slot as text, for example "53" for NextPage. Playtime has no Slot, and an
     * unknown name has no object, so both throw a NullPointerException.
     */
    public String getSlotOfItem(String item) {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).getAsJsonObject().get("Slot").getAsString();
    }

    /**
     * Each item getter returns compact JSON text, Slot included, and throws if the entry was
     * removed from the file.
     */
    public String getNextPageItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("NextPage").getAsJsonObject().toString();
    }

    public String getPreviousPageItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("PreviousPage").getAsJsonObject().toString();
    }

    public String getCloseMenuItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("CloseMenu").getAsJsonObject().toString();
    }

    public String getPlaytimeItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Playtime").getAsJsonObject().toString();
    }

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
     * Playtime gets no Slot, unlike the navigation and close items.
     */
    private JsonElement createPlaytimeItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WATCH").amount(1).name("&7Name: &c%playername%").lore("&4» &cPlaytime: &7%playtime%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
