/*
 * Creates and reads the default layout of a punishment list menu stored in punishmentsgui.json.
 * Unlike the lookup menus, the Title is a plain top-level value set with setDefault. All items
 * share one Items object stored through addValuesToList, so each item getter reads element 0 of
 * that array. init writes the defaults only when the file is empty, and the getters assume that
 * structure exists.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class PunishmentsGUIJson extends JSONFile {

    public PunishmentsGUIJson(String parent) {
        super(parent, "punishmentsgui.json");
    }

    /**
     * The empty check guards both the title and the items, so an existing file keeps its own
     * values and receives no new keys.
     */
    public void init() {
        if (this.isEmpty()) {
            this.setDefault("Title", "&cBanList");
            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", this.createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", this.createDefaultPreviousPageItem());
            jsonObjectItems.add("GlobalPunishment", this.createGlobalPunishmentItem());
            jsonObjectItems.add("Punishment", this.createPunishmentItem());
            jsonObjectItems.add("CloseMenu", this.createDefaultCloseMenuItem());
            this.addValuesToList("Items", jsonObjectItems);
        }
    }

    /**
     * Read as a plain String because setDefault stored it directly, not inside an array.
     */
    public String getMenuTitle() {
        return this.getValue("Title", String.class);
    }

    /**
     * Returns the slot as text through getAsString, for example "53" for NextPage.
     * GlobalPunishment and Punishment have no Slot, so asking for them throws a
     * NullPointerException.
     */
    public String getSlotOfItem(String item) {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot").getAsString();
    }

    /**
     * Each item getter serialises the full stored object, Slot included where one was set, back to
     * JSON text.
     */
    public String getNextPageItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("NextPage").toString();
    }

    public String getPreviousPageItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("PreviousPage").toString();
    }

    public String getCloseMenuItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("CloseMenu").toString();
    }

    public String getGlobalPunishmentItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("GlobalPunishment").toString();
    }

    public String getPunishmentItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Punishment").toString();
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
     * GlobalPunishment and Punishment are built the same way except that Punishment adds a Server
     * lore line before Reason. Neither gets a Slot.
     */
    private JsonElement createGlobalPunishmentItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("PAPER").amount(1).name("&7ID: &c%id%").lore("&4» &cName: &7%playername%").lore("&4» &cPunished by: &7%punished_by%").lore("&4» &cType: &7%type%").lore("&4» &cDate: &7%date%").lore("&4» &cEnds: &7%ends%").lore("&4» &cReason: &7%reason%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createPunishmentItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("PAPER").amount(1).name("&7ID: &c%id%").lore("&4» &cName: &7%playername%").lore("&4» &cPunished by: &7%punished_by%").lore("&4» &cType: &7%type%").lore("&4» &cDate: &7%date%").lore("&4» &cEnds: &7%ends%").lore("&4» &cServer: &7%server%").lore("&4» &cReason: &7%reason%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
