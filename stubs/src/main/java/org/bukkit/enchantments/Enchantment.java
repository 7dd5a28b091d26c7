// Stand-in for the Bukkit server API: an enchantment.
package org.bukkit.enchantments;

public class Enchantment {

    public static final Enchantment DURABILITY = new Enchantment();
}
