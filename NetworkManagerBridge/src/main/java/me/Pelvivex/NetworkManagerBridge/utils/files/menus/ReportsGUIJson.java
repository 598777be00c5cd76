/*
 * Keeps the reports menu's layout in reportsgui.json and reads it back. init writes the defaults
 * into a file that has no keys: the title, three buttons with fixed slots and a Report template
 * whose name and lore carry placeholders such as %id% and %reason%. The getters return either an
 * item's whole JSON as text or a button's slot.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

/**
 * Same layout as PunishmentsGUIJson: a plain Title value, plus the Items object kept as element 0
 * of the Items array.
 */
public class ReportsGUIJson extends JSONFile {

    public ReportsGUIJson(String parent) {
        super(parent, "reportsgui.json");
    }

    public void init() {
        // Runs only on a file with no keys, so a file that already has content is left as it is;
        // the title and the items are each saved as soon as they are added.
        if (this.isEmpty()) {
            this.setDefault("Title", "&cReports");
            JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("NextPage", this.createDefaultNextPageItem());
            jsonObjectItems.add("PreviousPage", this.createDefaultPreviousPageItem());
            jsonObjectItems.add("Report", this.createReportItem());
            jsonObjectItems.add("CloseMenu", this.createDefaultCloseMenuItem());
            // Wraps the items object in a new array under Items, so every getter below reads index
            // 0.
            this.addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {
        return this.getValue("Title", String.class);
    }

    /**
     * Returns the slot as text, for example "45" for PreviousPage. Report carries no Slot.
     */
    public String getSlotOfItem(String item) {
        // A missing Items key makes getValue return null, and the index call then throws.
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot").getAsString();
    }

    public String getNextPageItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        // The item comes back as compact JSON text, its Slot included.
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

    public String getReportItem() {
        JsonArray array = this.getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Report").toString();
    }

    private JsonElement createDefaultNextPageItem() {
        // The builder's text is parsed into an object so that a Slot number can be added beside
        // its fields.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("ARROW").amount(1).name("Next").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // The button slots are 53 here, 45 for PreviousPage and 49 for CloseMenu.
        jsonObject.addProperty("Slot", 53);
        return jsonObject;
    }

    private JsonElement createDefaultPreviousPageItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("ARROW").amount(1).name("Previous").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 45);
        return jsonObject;
    }

    private JsonElement createReportItem() {
        // Five lore texts are chained after the name; every %...% token is stored as literal text
        // in the JSON.
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("PAPER").amount(1).name("&7ID: &c%id%").lore("&4» &cName: &7%playername%").lore("&4» &cReported by: &7%reported_by%").lore("&4» &cDate: &7%date%").lore("&4» &cServer: &7%server%").lore("&4» &cReason: &7%reason%").toJson());
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createDefaultCloseMenuItem() {
        JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonObject.addProperty("Slot", 49);
        return jsonObject;
    }
}
