/*
 * Defines the chat color selection menu stored in chatcolorgui.json: a title and one entry per
 * color, plus a clear button. On first use init writes the defaults. Each entry is produced by
 * JsonItemBuilder as a JSON string, parsed back into a tree so a Slot number can be added, and
 * collected under one object. That object is stored under Items, and the getters read it back as
 * element 0 of the Items array, so lookups by entry name such as "Cyan" depend on that layout.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class ChatColorGUIJson extends JSONFile {

    public ChatColorGUIJson(String parent) {
        super(parent, "chatcolorgui.json");
    }

    /**
     * Writes defaults only when the file is empty. A file already on disk is left as edited, and
     * entries added to this method later are not merged into it.
     */
    public void init() {
        if (this.isEmpty()) {
            // setDefault stores the title under key Title, which getMenuTitle reads back.
            setDefault("Title", "&cChatColorGUI");

            // One object collects all entries keyed by name. Gson's JsonObject keeps insertion
            // order, so serialisation lists the entries in the order added below.
            JsonObject jsonObjectItems = new JsonObject();

            // Entry names become the keys used by getSlotOfItem and getItem; renaming one here
            // breaks lookups that use the old name.
            jsonObjectItems.add("DarkRed", createDarkRedColorItem());
            jsonObjectItems.add("Black", createBlackColorItem());
            jsonObjectItems.add("DarkBlue", createDarkBlueColorItem());
            jsonObjectItems.add("LightBlue", createLightBlueColorItem());
            jsonObjectItems.add("Cyan", createCyanColorItem());
            jsonObjectItems.add("Silver", createSilverColorItem());
            jsonObjectItems.add("DarkGreen", createDarkGreenColorItem());
            jsonObjectItems.add("Green", createGreenColorItem());
            jsonObjectItems.add("Purple", createPurpleColorItem());
            jsonObjectItems.add("Orange", createOrangeColorItem());
            jsonObjectItems.add("Pink", createPinkColorItem());
            jsonObjectItems.add("Blue", createBlueColorItem());
            jsonObjectItems.add("Gray", createGrayColorItem());
            jsonObjectItems.add("White", createWhiteColorItem());
            jsonObjectItems.add("Yellow", createYellowColorItem());
            jsonObjectItems.add("Red", createRedColorItem());
            jsonObjectItems.add("Clear", createColorClearItem());

            // The whole items object goes in as a single value, which is why the getters take
            // element 0 of the Items array instead of indexing by item.
            addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {
        // Returns the title string as stored, without any processing here.
        return this.getValue("Title", String.class);
    }

    /**
     * Looks up an entry by its key in the first Items element and returns its Slot; with the
     * defaults, "Cyan" gives 8 and "Clear" gives 49. An unknown key makes getAsJsonObject return
     * null, and the next call throws NullPointerException.
     */
    public Integer getSlotOfItem(String item) {
        // Items is read again through getValue on each call; this class caches nothing.
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot").getAsInt();
    }

    /**
     * Returns the entry serialised back to a JSON string, still including the added Slot property,
     * e.g. the TNT item with "Slot":49 for "Clear".
     */
    public String getItem(String item) {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).toString();
    }

    /**
     * Every create method follows this pattern. The material, durability, amount 1 and a
     * color-coded display name go through the builder, the resulting JSON text is parsed into a
     * tree, and a Slot property is added before returning.
     */
    private JsonElement createDarkRedColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 12)
                .amount(1)
                .name("&4Dark Red")
                .toJson()
        );

        // getAsJsonObject assumes the builder emits a JSON object; any other JSON value would
        // throw IllegalStateException here.
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Slots run in even steps from 0 here to 26 for White, then 30, 32 and 49 for the last
        // three entries.
        jsonObject.addProperty("Slot", 0);

        return jsonObject;
    }

    private JsonElement createBlackColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 15)
                .amount(1)
                .name("&0Black")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 2);

        return jsonObject;
    }

    private JsonElement createDarkBlueColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 11)
                .amount(1)
                .name("&1Dark Blue")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 4);

        return jsonObject;
    }

    private JsonElement createLightBlueColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 3)
                .amount(1)
                .name("&bLight Blue")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 6);

        return jsonObject;
    }

    private JsonElement createCyanColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 9)
                .amount(1)
                .name("&3Cyan")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 8);

        return jsonObject;
    }

    private JsonElement createSilverColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 8)
                .amount(1)
                .name("&7Silver")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 10);

        return jsonObject;
    }

    private JsonElement createDarkGreenColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 13)
                .amount(1)
                .name("&2Dark Green")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 12);

        return jsonObject;
    }

    private JsonElement createGreenColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 5)
                .amount(1)
                .name("&aGreen")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 14);

        return jsonObject;
    }

    private JsonElement createPurpleColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 10)
                .amount(1)
                .name("&5Purple")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 16);

        return jsonObject;
    }

    private JsonElement createOrangeColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 1)
                .amount(1)
                .name("&6Orange")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 18);

        return jsonObject;
    }

    private JsonElement createPinkColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 2)
                .amount(1)
                .name("&dPink")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 20);

        return jsonObject;
    }

    private JsonElement createBlueColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 11)
                .amount(1)
                .name("&9Blue")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 22);

        return jsonObject;
    }

    private JsonElement createGrayColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 7)
                .amount(1)
                .name("&8Gray")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 24);

        return jsonObject;
    }

    private JsonElement createWhiteColorItem() {
        // There is no durability call, unlike the other wool entries, so the item keeps whatever
        // durability JsonItemBuilder uses by default.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .amount(1)
                .name("&fWhite")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 26);

        return jsonObject;
    }

    private JsonElement createYellowColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 4)
                .amount(1)
                .name("&eYellow")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 30);

        return jsonObject;
    }

    private JsonElement createRedColorItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("WOOL")
                .durability((short) 14)
                .amount(1)
                .name("&cRed")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 32);

        return jsonObject;
    }

    private JsonElement createColorClearItem() {
        // The clear entry uses TNT rather than wool and has no durability set.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("TNT")
                .amount(1)
                .name("&cClear")
                .toJson()
        );

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);

        return jsonObject;
    }

}
