// Stand-in for the Bukkit server API: a player clicks a slot of the open window or of their own
// inventory. The current item changes the clicked slot, and the cursor the player's cursor, at
// once, also later.
package org.bukkit.event.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event {

    private final Player whoClicked;
    private final Inventory top, clicked;
    private final int slot;
    private final boolean shiftClick;

    public InventoryClickEvent(Player whoClicked, Inventory top, Inventory clicked, int slot, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.top = top;
        this.clicked = clicked;
        this.slot = slot;
        this.shiftClick = shiftClick;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    /** The top inventory of the view. */
    public Inventory getInventory() {
        return top;
    }

    public Inventory getClickedInventory() {
        return clicked;
    }

    public int getSlot() {
        return slot;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }

    public ItemStack getCurrentItem() {
        return clicked.getItem(slot);
    }

    public void setCurrentItem(ItemStack item) {
        clicked.setItem(slot, item);
    }

    public ItemStack getCursor() {
        return whoClicked.cursor == null ? new ItemStack(Material.AIR) : whoClicked.cursor;
    }

    public void setCursor(ItemStack item) {
        whoClicked.cursor = item == null || item.getType() == Material.AIR ? null : item;
    }
}
