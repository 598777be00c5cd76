/*
 * Keeps the playtime menu's layout in playtimegui.json: a title and four items, each stored as the
 * JSON that JsonItemBuilder produces. init fills a file that has no keys with these defaults, and
 * the getters read them back, either an item's slot as text or its whole JSON as a string. init
 * stores all four items in one object, kept as element 0 of the Items array, which is why each
 * getter reads index 0.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class PlayTimeGUIJson extends JSONFile {
    public PlayTimeGUIJson(String parent) {
        super(parent, "playtimegui.json");
    }

    public void init() {
        // Defaults are written only when the file has no keys, so an existing file is never
        // overwritten; setDefault and addValuesToList each save the file at once.
        if (isEmpty()) {
            setDefault("Title", "&cPlaytimeGUI");

            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", createDefaultPreviousPageItem());
            jsonObjectItems.add("Playtime", createPlaytimeItem());
            jsonObjectItems.add("CloseMenu", createDefaultCloseMenuItem());
            // addValuesToList appends to a new array, so this items object becomes element 0 of
            // Items.
            addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {
        return getValue("Title", String.class);
    }

    /**
     * Returns the slot as text, for example "53" for NextPage. createPlaytimeItem adds no Slot,
     * unlike the three buttons.
     */
    public String getSlotOfItem(String item) {
        // A file without an Items key makes getValue return null, and the index call below then
        // throws.
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot").getAsString();
    }

    public String getNextPageItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        // The whole item object, Slot included, is returned as compact JSON text.
        return array.get(0).getAsJsonObject().getAsJsonObject("NextPage").toString();
    }

    public String getPreviousPageItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("PreviousPage").toString();
    }

    public String getCloseMenuItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("CloseMenu").toString();
    }

    public String getPlaytimeItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Playtime").toString();
    }

    private JsonElement createDefaultNextPageItem() {
        // The builder's JSON text is parsed back into an object so that Slot can be added beside
        // its fields.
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

    private JsonElement createPlaytimeItem() {
        // %playername% and %playtime% are stored as literal text in the name and lore.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WATCH").amount(1).name("&7Name: &c%playername%").lore("&4\u00BB &cPlaytime: &7%playtime%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
