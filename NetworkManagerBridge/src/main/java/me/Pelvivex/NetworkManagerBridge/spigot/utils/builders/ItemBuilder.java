package me.Pelvivex.NetworkManagerBridge.spigot.utils.builders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.Pelvivex.NetworkManagerBridge.spigot.NetworkManagerBridge;
import me.Pelvivex.NetworkManagerBridgeAPI.modules.player.Player;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds an ItemStack step by step. Names and lore lines get their '&' colour codes translated.
 */
public class ItemBuilder {

    private final ItemStack item;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
    }

    /**
     * Starts from a copy of the given item, so the original stays unchanged.
     */
    public ItemBuilder(ItemStack item) {
        this.item = new ItemStack(item);
    }

    public ItemBuilder name(String name) {
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(format(name));
        item.setItemMeta(meta);
        return this;
    }

    public ItemBuilder amount(int amount) {
        item.setAmount(amount);
        return this;
    }

    public ItemBuilder durability(int durability) {
        item.setDurability((short) durability);
        return this;
    }

    /**
     * Appends a lore line. A line holding "\n" becomes several lines.
     */
    public ItemBuilder lore(String lore) {
        ItemMeta meta = item.getItemMeta();
        List<String> lines = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        for (String line : lore.split("\n", -1)) {
            lines.add(format(line));
        }
        meta.setLore(lines);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Replaces all lore lines.
     */
    public ItemBuilder setLore(List<String> lore) {
        ItemMeta meta = item.getItemMeta();
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            lines.add(format(line));
        }
        meta.setLore(lines);
        item.setItemMeta(meta);
        return this;
    }

    /**
     * Shows the head of the player with this uuid, by the name the player cache holds for it.
     */
    public ItemBuilder Skull(UUID uuid) {
        Player player = NetworkManagerBridge.getInstance().getPlayer(uuid);
        ItemMeta meta = item.getItemMeta();
        if (player != null && meta instanceof SkullMeta) {
            ((SkullMeta) meta).setOwner(player.getRealName());
            item.setItemMeta(meta);
        }
        return this;
    }

    /**
     * Shows a head with the given base64 texture. The skull's game profile lives in the server's
     * own classes, so it is set by reflection; where those classes are absent the item is left
     * as it is.
     */
    public ItemBuilder customSkull(String texture) {
        ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof SkullMeta)) {
            return this;
        }
        try {
            Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");
            Object profile = gameProfileClass.getConstructor(UUID.class, String.class).newInstance(UUID.randomUUID(), null);
            Object properties = gameProfileClass.getMethod("getProperties").invoke(profile);
            Object property = propertyClass.getConstructor(String.class, String.class).newInstance("textures", texture);
            properties.getClass().getMethod("put", Object.class, Object.class).invoke(properties, "textures", property);
            Field profileField = meta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            profileField.set(meta, profile);
            item.setItemMeta(meta);
        } catch (ReflectiveOperationException ignored) {
        }
        return this;
    }

    public ItemStack build() {
        return item;
    }

    private String format(String s) {
        return NetworkManagerBridge.getInstance().format(s);
    }

}
