/*
 * Keeps the tags menu's settings in tagsgui.json (a title, an Options list and an Items list of
 * item templates) and hands parts of it to callers. init() must run before the getters on a new
 * file, because it writes every default only when the file is empty and leaves an edited file
 * untouched. Each getter reads element 0 of the Options or Items array, so each list is expected
 * to hold one object keyed by option or item name. Item templates are built with JsonItemBuilder,
 * parsed back into JSON objects, and returned by the getters as JSON text.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class TagsGUIJson extends JSONFile {
    public TagsGUIJson(String parent) {
        super(parent, "tagsgui.json");
    }

    public void init() {
        if (isEmpty()) {
            setDefault("Title", "&cTagsGUI");

            JsonObject jsonObjectOptions = new JsonObject();
            // Parsing the text false gives a JSON boolean, which getShowNoAccessItemOption later
            // reads back with getAsBoolean.
            jsonObjectOptions.add("ShowNoAccessItem", new JsonParser().parse("false"));
            addValuesToList("Options", jsonObjectOptions);

            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", createDefaultPreviousPageItem());
            jsonObjectItems.add("Tag", createTagItem());
            jsonObjectItems.add("TagNoAccess", createTagNoAccessItem());
            jsonObjectItems.add("ClearTag", createDefaultClearTagItem());
            jsonObjectItems.add("CloseMenu", createDefaultCloseMenuItem());
            addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {
        return getValue("Title", String.class);
    }

    /**
     * Reads the Slot number of a named item from the first Items object. By default only NextPage,
     * PreviousPage and CloseMenu carry a Slot property, so on a fresh file
     * getSlotOfItem("CloseMenu") gives 49.
     */
    public Integer getSlotOfItem(String item) {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot").getAsInt();
    }

    /**
     * Returns the whole NextPage object serialized as JSON text, with Slot included next to the
     * item fields. The other item getters below work the same way for their own keys.
     */
    public String getNextPageItem() {
        JsonArray array = getValue("Items", JsonArray.class);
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

    public String getTagItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Tag").toString();
    }

    public String getTagNoAccessItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("TagNoAccess").toString();
    }

    public String getClearTagItem() {
        JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("ClearTag").toString();
    }

    public Boolean getShowNoAccessItemOption() {
        JsonArray array = getValue("Options", JsonArray.class);
        return array.get(0).getAsJsonObject().get("ShowNoAccessItem").getAsBoolean();
    }

    /**
     * The builder output is serialized, parsed back into an object, and given Slot 53 next to the
     * item fields, so one object stores both the slot and the appearance.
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
     * Unlike the page and close items, Clear Tag gets no Slot property.
     */
    private JsonElement createDefaultClearTagItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BARRIER").amount(1).name("Clear Tag").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createTagItem() {
        // The name and lore keep %name%, %tag% and %description% as literal text; nothing in this
        // class replaces them.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("NAME_TAG").amount(1).name("&o%name%").lore("%tag%").lore("%description%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createTagNoAccessItem() {
        // Has the same name and lore layout as the Tag item but uses a stained glass pane with
        // durability 15, and is stored under its own TagNoAccess key.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("STAINED_GLASS_PANE").durability((short) 15).amount(1).name("&o%name%").lore("%tag%").lore("%description%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
