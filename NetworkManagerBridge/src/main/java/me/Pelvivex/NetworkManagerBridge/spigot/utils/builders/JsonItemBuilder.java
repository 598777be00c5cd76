/*
 * Describes an inventory item as plain fields that round-trip through Gson JSON and turns that
 * description into a Bukkit ItemStack through ItemBuilder. The setters chain by returning this.
 * build() copies each non-null field onto an ItemBuilder. build(Player) does the same but runs the
 * display name and every lore line through Methods.Placeholder for that player first.
 */
package me.Pelvivex.NetworkManagerBridge.spigot.utils.builders;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.inventory.ItemStack;

/**
 * This is a Jackson annotation; toJson uses Gson, whose default settings already leave null fields
 * out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JsonItemBuilder {

    // Field names double as the JSON keys used by Gson
    private final String Material;
    private Short Durability;
    private String DisplayName;
    private Integer MaterialAmount;
    /**
     * The class has no no-arg constructor, so Gson's fromJson creates it without running this
     * initializer, and Lore is null when the JSON has no Lore key; both build methods check for
     * that.
     */
    private List<String> Lore = new ArrayList<>();
    private String Skulldata;

    /**
     * Material holds a Bukkit material name such as "DIAMOND", or a numeric string.
     */
    public JsonItemBuilder(String Material) {
        this.Material = Material;
    }

    public static JsonItemBuilder fromJson(String json) {
        return (new Gson()).fromJson(json, JsonItemBuilder.class);
    }

    public JsonItemBuilder name(String DisplayName) {
        this.DisplayName = DisplayName;
        return this;
    }

    public JsonItemBuilder durability(Short durability) {
        this.Durability = durability;
        return this;
    }

    public JsonItemBuilder amount(Integer MaterialAmount) {
        this.MaterialAmount = MaterialAmount;
        return this;
    }

    public JsonItemBuilder lore(String lore) {
        this.Lore.add(lore);
        return this;
    }

    public JsonItemBuilder skullData(String skulldata) {
        this.Skulldata = skulldata;
        return this;
    }

    public String getMaterial() {
        return this.Material;
    }

    public Short getDurability() {
        return this.Durability;
    }

    public String getDisplayName() {
        return this.DisplayName;
    }

    public Integer getMaterialAmount() {
        return this.MaterialAmount;
    }

    public List<String> getLore() {
        return this.Lore;
    }

    public JsonItemBuilder setLore(List<String> lore) {
        this.Lore = lore;
        return this;
    }

    public String getSkulldata() {
        return this.Skulldata;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public ItemStack build() {
        ItemBuilder item;

        // STONE is the fallback: a numeric Material such as "1" passes isInteger and keeps STONE,
        // while "DIAMOND" is looked up by name.
        item = new ItemBuilder(org.bukkit.Material.STONE);

        if (!isInteger(getMaterial())) {
            item = new ItemBuilder(org.bukkit.Material.getMaterial(getMaterial()));
        }

        if (getDurability() != null) {
            item.durability(getDurability());
        }

        if (getDisplayName() != null) {
            item.name(getDisplayName());
        }

        if (getMaterialAmount() != null) {
            item.amount(getMaterialAmount());
        }

        if (getLore() != null) {
            // The whole list is set as stored, with no placeholder resolution.
            item.setLore(getLore());
        }

        if (getSkulldata() != null) {
            item.customSkull(getSkulldata());
        }

        return item.build();
    }

    public ItemStack build(Player player) {
        ItemBuilder item;

        item = new ItemBuilder(org.bukkit.Material.STONE);

        if (!isInteger(getMaterial())) {
            item = new ItemBuilder(org.bukkit.Material.getMaterial(getMaterial()));
        }

        if (getDurability() != null) {
            item.durability(getDurability());
        }

        if (getDisplayName() != null) {
            item.name(Methods.Placeholder(player, getDisplayName()));
        }

        if (getMaterialAmount() != null) {
            item.amount(getMaterialAmount());
        }

        if (getLore() != null) {
            // Each line is resolved for the player and appended one by one, in list order.
            for (String lore : getLore()) {
                lore = Methods.Placeholder(player, lore);
                item.lore(lore);
            }
        }

        if (getSkulldata() != null) {
            item.customSkull(getSkulldata());
        }

        return item.build();
    }

    /**
     * Returns true when Integer.parseInt accepts the string, so "-5" counts as an integer, while
     * "12a" and out-of-range values such as "99999999999" do not.
     */
    private boolean isInteger(String str) {
        try {
            @SuppressWarnings("unused")
            int i = Integer.parseInt(str);
        } catch (NumberFormatException nfe) {
            return false;
        }

        return true;
    }

}
