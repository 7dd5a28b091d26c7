// Stand-in for the Bukkit server API: an inventory with a title. setItem stores a copy, getItem
// gives the stored stack itself, and an empty slot gives null.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public class Inventory {

    private final String name;
    private final ItemStack[] items;

    public Inventory(int size, String name) {
        this.name = name;
        this.items = new ItemStack[size];
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    /** Copies of the stacks in every slot. */
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int slot = 0; slot < items.length; slot++) contents[slot] = items[slot] == null ? null : items[slot].clone();
        return contents;
    }

    public void setContents(ItemStack[] contents) {
        for (int slot = 0; slot < items.length; slot++) setItem(slot, contents[slot]);
    }

    /**
     * Tops up similar stacks to their maximum size first, then fills empty slots. Returns what did
     * not fit, keyed by the index of its argument.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            ItemStack item = add[n].clone();
            for (int i = 0; i < items.length && item.getAmount() > 0; i++) {
                if (items[i] != null && items[i].isSimilar(item)) {
                    int moved = Math.max(0, Math.min(item.getAmount(), item.getMaxStackSize() - items[i].getAmount()));
                    items[i].setAmount(items[i].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int i = 0; i < items.length && item.getAmount() > 0; i++) {
                if (items[i] == null) {
                    items[i] = item.clone();
                    items[i].setAmount(Math.min(item.getAmount(), item.getMaxStackSize()));
                    item.setAmount(item.getAmount() - items[i].getAmount());
                }
            }
            if (item.getAmount() > 0) left.put(n, item);
        }
        return left;
    }
}
