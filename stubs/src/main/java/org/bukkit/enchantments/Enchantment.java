// Stand-in for the Bukkit API: enchantment kinds (by their 1.8-1.12 names).
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment LURE = new Enchantment("LURE");
    private final String name;

    protected Enchantment(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Enchantment[" + name + "]";
    }
}
