// Stand-in for the Bukkit API: a stack of items (type, amount, durability/data value, meta).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private Meta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    @Deprecated
    public ItemStack(int type, int amount, short damage) {
        this(Material.getMaterial(type), amount, damage);
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        this.meta = stack.meta == null ? null : stack.meta.clone();
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    public ItemMeta getItemMeta() {
        // Never null here, even for air, unlike Bukkit, which gives null for AIR; the meta is one
        // shared type that accepts every field on any material.
        return meta == null ? new Meta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // Always returns true, unlike Bukkit, which returns false when the meta does not suit the
        // material; only metas made by this stub can be passed, as others fail the cast.
        this.meta = itemMeta == null ? null : ((Meta) itemMeta).clone();
        return true;
    }

    public boolean isSimilar(ItemStack stack) {
        return stack != null && type == stack.type && durability == stack.durability && Objects.equals(getItemMeta(), stack.getItemMeta());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemStack && amount == ((ItemStack) obj).amount && isSimilar((ItemStack) obj);
    }

    @Override
    public int hashCode() {
        // Leaves out the meta, unlike Bukkit, whose hash also mixes in the meta's hash.
        return Objects.hash(type, amount, durability);
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", durability=" + durability : "") + (hasItemMeta() ? ", " + meta : "") + "}";
    }

    /** The item meta of every item; skull owners are kept for any type. */
    private static final class Meta implements SkullMeta {
        private String displayName;
        private List<String> lore;
        private String owner;
        private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

        boolean isEmpty() {
            return displayName == null && lore == null && owner == null && enchants.isEmpty() && flags.isEmpty();
        }

        @Override
        public boolean hasDisplayName() {
            return displayName != null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void setDisplayName(String name) {
            this.displayName = name;
        }

        @Override
        public boolean hasLore() {
            return lore != null && !lore.isEmpty();
        }

        @Override
        public List<String> getLore() {
            return lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public void setLore(List<String> lore) {
            this.lore = lore == null ? null : new ArrayList<>(lore);
        }

        @Override
        public boolean hasEnchants() {
            return !enchants.isEmpty();
        }

        @Override
        public Map<Enchantment, Integer> getEnchants() {
            return Collections.unmodifiableMap(enchants);
        }

        @Override
        public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
            // Ignores ignoreLevelRestriction and stores any level, unlike Bukkit, which refuses
            // levels outside the enchantment's range unless that flag is set.
            Integer old = enchants.put(ench, level);
            return old == null || old != level;
        }

        @Override
        public boolean removeEnchant(Enchantment ench) {
            return enchants.remove(ench) != null;
        }

        @Override
        public void addItemFlags(ItemFlag... itemFlags) {
            Collections.addAll(flags, itemFlags);
        }

        @Override
        public void removeItemFlags(ItemFlag... itemFlags) {
            for (ItemFlag flag : itemFlags) {
                flags.remove(flag);
            }
        }

        @Override
        public boolean setOwner(String owner) {
            this.owner = owner;
            return true;
        }

        @Override
        public Meta clone() {
            try {
                Meta copy = (Meta) super.clone();
                copy.lore = lore == null ? null : new ArrayList<>(lore);
                copy.enchants = new LinkedHashMap<>(enchants);
                copy.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
                return copy;
            } catch (CloneNotSupportedException e) {
                throw new Error(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Meta)) {
                return false;
            }
            Meta m = (Meta) o;
            return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && Objects.equals(owner, m.owner)
                    && enchants.equals(m.enchants) && flags.equals(m.flags);
        }

        @Override
        public int hashCode() {
            return Objects.hash(displayName, lore, owner);
        }

        @Override
        public String toString() {
            return "meta{name=" + displayName + ", lore=" + lore + (owner != null ? ", owner=" + owner : "") + (enchants.isEmpty() ? "" : ", enchants=" + enchants) + "}";
        }
    }
}
