/*
 * Builds and inspects Bukkit ItemStacks: named items with lore, player-head skins, a material
 * check over a player's inventory, and an enchantment glow toggle. Each builder reads the item's
 * meta, edits it and writes it back with setItemMeta, because edits to the meta reach the stack
 * only once it is set again. The two make overloads taking a Material pass name and lore through
 * Methods.format, while the numeric-id overload stores them exactly as given.
 */
package me.Pelvivex.NetworkManagerBridge.util;

import java.util.ArrayList;

import me.Pelvivex.NetworkManagerBridge.spigot.utils.Methods;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

@SuppressWarnings("deprecation")
public class ItemUtils {

    /**
     * The cast requires a head item; any other meta type throws ClassCastException. The same stack
     * is changed and returned.
     */
    public static ItemStack setSkin(ItemStack item, String nick) {
        SkullMeta meta = (SkullMeta)item.getItemMeta();
        meta.setOwner(nick);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Produces a stack of one; each lore line is formatted separately and kept in the given order,
     * and no lore arguments give an empty lore list.
     */
    public static ItemStack make(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Methods.format(name));
        ArrayList<String> loreList = new ArrayList<>();
        for(String loreLine : lore) {
        	loreList.add(Methods.format(loreLine));
        }
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * durability becomes the stack's data value, with the amount fixed at 1.
     */
    public static ItemStack make(Material material, short durability, String name, String... lore) {
        ItemStack item = new ItemStack(material, 1, durability);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Methods.format(name));
        ArrayList<String> loreList = new ArrayList<>();
        for(String loreLine : lore) {
        	loreList.add(Methods.format(loreLine));
        }
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Relies on the deprecated numeric id constructor, covered by the class-level deprecation
     * suppression; data is narrowed to short.
     */
    public static ItemStack make(int id, int data, String name, String... lore) {
        ItemStack item = new ItemStack(id, 1, (short)data);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        ArrayList<String> loreList = new ArrayList<>();
        for(String loreLine : lore) {
        	loreList.add(loreLine);
        }
        meta.setLore(loreList);
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Matches on material only. With enchants set, any enchantment on the inventory item is
     * enough; it does not need to match those on target. Empty slots are null and are skipped.
     */
    public static boolean hasItem(org.bukkit.entity.Player p, ItemStack target, boolean enchants) {
    	ItemStack[] inv = p.getInventory().getContents();
    	
    	for(ItemStack item : inv) {
    		if(item != null) {
    			if(item.getType().equals(target.getType())) {
    				if(enchants) {
    					if(item.getItemMeta().hasEnchants()) {
    						return true;
    					}
    				} else {
    					return true;
    				}
    			}
    		}
    	}
    	
    	return false;   	
    }
    
    /**
     * With glow, a level-1 LURE is added and enchantments are hidden so the item shines without
     * listing it. Without glow, every enchantment on the meta is removed, not only LURE.
     */
    public static ItemStack applyGlow(ItemStack item, boolean glow) {
    	ItemMeta meta = item.getItemMeta();
    	if(glow) {
    		meta.addEnchant(Enchantment.LURE, 1, false);
    		meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
    	} else {
    		meta.getEnchants().keySet().forEach(enchantment -> meta.removeEnchant(enchantment));
    		meta.removeItemFlags(ItemFlag.HIDE_ATTRIBUTES);
    	}
    	
    	item.setItemMeta(meta);
    	
    	return item;
    }
}
