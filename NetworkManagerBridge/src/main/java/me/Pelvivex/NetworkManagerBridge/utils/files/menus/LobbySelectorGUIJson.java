/*
 * Holds the layout of a lobby selector menu in a lobbyselectorgui.json file. init fills an empty
 * file with a title and one "Items" entry holding three item definitions built with
 * JsonItemBuilder. The getters then read the title, or pull an item out of element 0 of the
 * "Items" array and return it as JSON text.
 */
package me.Pelvivex.NetworkManagerBridge.utils.files.menus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.builders.JsonItemBuilder;
import me.Pelvivex.NetworkManagerBridge.utils.files.JSONFile;

public class LobbySelectorGUIJson extends JSONFile {

    public LobbySelectorGUIJson(final String parent) {
        super(parent, "lobbyselectorgui.json");
    }

    public void init() {

        // Defaults are written only when isEmpty() is true, so a file that already has content
        // keeps it.
        if (isEmpty()) {
            setDefault("Title", "&cLobby Selector");

            final JsonObject jsonObjectItems = new JsonObject();
            jsonObjectItems.add("Lobby", createLobbyItem());
            jsonObjectItems.add("CurrentLobby", createCurrentLobbyItem());
            jsonObjectItems.add("CloseMenu", createDefaultCloseMenuItem());
            // All three items sit in one object because every getter reads them from element 0 of
            // the "Items" array.
            addValuesToList("Items", jsonObjectItems);
        }
    }

    public String getMenuTitle() {

        return getValue("Title", String.class);
    }

    /**
     * Returns the item's "Slot" value as text, or null for an item without one (the default items
     * have none, since the menu places them itself). An unknown item name makes getAsJsonObject
     * return null, and the chained call then throws NullPointerException.
     */
    public String getSlotOfItem(final String item) {

        final JsonArray array = getValue("Items", JsonArray.class);
        final JsonElement slot = array.get(0).getAsJsonObject().getAsJsonObject(item).get("Slot");
        return slot == null ? null : slot.getAsString();
    }

    public String getCloseMenuItem() {

        // Throws NullPointerException when the first "Items" element has no "CloseMenu" object,
        // and the Lobby and CurrentLobby getters behave the same way for their names.
        final JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("CloseMenu").toString();
    }

    public String getLobbyItem() {

        final JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("Lobby").toString();
    }

    public String getCurrentLobbyItem() {

        final JsonArray array = getValue("Items", JsonArray.class);
        return array.get(0).getAsJsonObject().getAsJsonObject("CurrentLobby").toString();
    }

    private JsonElement createLobbyItem() {
        // The builder's JSON text is parsed back into a tree so it can be nested under "Items",
        // and %name% and %players% stay as literal placeholders in the stored text.
        final JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BEACON").amount(1).name("&c%name%").lore("&b%players%/60").lore("").lore("&7Click to connect!").toJson());
        // getAsJsonObject throws IllegalStateException if the builder's output is not a JSON
        // object.
        return jsonElement.getAsJsonObject();
    }

    private JsonElement createCurrentLobbyItem() {
        final JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("EMERALD").amount(1).name("&c%name%").lore("&b%players%/60").lore("").lore("&7You are connected to this lobby!!").toJson());
        return jsonElement.getAsJsonObject();
    }


    private JsonElement createDefaultCloseMenuItem() {
        final JsonElement jsonElement = new JsonParser().parse(new JsonItemBuilder("BOOK").amount(1).name("Close").toJson());
        return jsonElement.getAsJsonObject();
    }
}
