package xyz.lanvenix.spigot.listener;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import xyz.lanvenix.spigot.SimpleTrade;
import xyz.lanvenix.spigot.objects.Trade;

public class STListener implements Listener {

	private SimpleTrade plugin;
	
	public STListener(SimpleTrade plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent event){
		
		if (event.getClickedInventory() == null) {
			return;
		}
		
	    Inventory inventory = event.getClickedInventory();
		Player player = (Player) event.getWhoClicked();			
		// Trade windows are recognised only by this title prefix, which must match the title built
		// in Trade.
		boolean inTrade = ChatColor.stripColor(inventory.getName()).startsWith("Trading with");
		// getInventory is the top inventory of the view, so this is true even when the click lands
		// in the player's own inventory.
		boolean inInventory = ChatColor.stripColor(event.getInventory().getName()).startsWith("Trading with");
		boolean shift = event.isShiftClick();
		
		// Display columns of the trade window take no item, not even into an empty slot.
		if (inTrade && (event.getSlot() % 9) > 3) { event.setCancelled(true); }
		if (!(inInventory) || event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR || !plugin.isTrading(player)) { return; }
		
		// Shift-clicks are cancelled so stacks cannot bypass the slot handling below.
		if (shift) {
			event.setCancelled(true);
			return;
		}
		
		Trade trade = plugin.getCurrentTrade(player);
		if (inTrade) {
			// Slot 0 toggles the clicker's ready flag. The change runs 2 ticks later, after this
			// click has been processed.
			if (event.getSlot() == 0) {
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					trade.ready(player, !trade.isReady(player));
					trade.updateInventories();
				}, 2L);
				event.setCancelled(true);
			} else if ((event.getSlot() % 9) < 4){
				if (event.getCurrentItem().getType() == Material.AIR && event.getCursor().getType() == Material.AIR) {
					return;
				}
				ItemStack i = event.getCurrentItem().clone();
				event.setCancelled(true);
				event.setCurrentItem(null);
				// The slot is emptied now and the item is handed back one tick later, after the
				// click event finishes; the cancelled click leaves the cursor as it was.
				Bukkit.getScheduler().runTaskLater(plugin, () -> {
					trade.removeItem(player, i, event);
				}, 1L);
			} else {
				event.setCancelled(true);
			}
		} else {
			// A click in the player's own inventory offers the whole clicked stack; the cancelled
			// click leaves the cursor as it was.
			ItemStack i = event.getCurrentItem().clone();
			event.setCurrentItem(null);
			event.setCancelled(true);
			Bukkit.getScheduler().runTaskLater(plugin, () -> {
				trade.addItem(player, i, event);
			}, 1L);
		}
	}
	
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event) {
		Inventory inventory = event.getInventory();
		Player player = (Player) event.getPlayer();
		
		if (!ChatColor.stripColor(inventory.getName()).startsWith("Trading with") || !plugin.isTrading(player))
			return;
		
		// Waits 3 ticks before cancelling. A trade that already completed or was cancelled is
		// marked for removal, so cancel does nothing for it.
		Bukkit.getScheduler().runTaskLater(plugin, () -> {
			if (!plugin.isTrading(player)) {
				return;
			}
			
			Trade trade = plugin.getCurrentTrade(player);
			if (trade == null) { return; }
			trade.cancel(player);
		}, 3L);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		
		Player player = event.getPlayer();
		// A started trade is cancelled at once, so the offers are back before the player's data is
		// saved.
		Trade trade = plugin.getCurrentTrade(player);
		if (trade != null) { trade.cancel(player); }
		if (!plugin.hasCooldown(player)) {
			return;
		}
		
		plugin.expireCooldown(player);
		
	}
	
}
