/*
 * Holds one trade between two players from request to completion. Each side has its own 54-slot
 * window: columns 0 to 3 hold that side's offer, with slot 0 as its ready button, column 4 is a
 * separator, and columns 5 to 8 show the other side's offer, with slot 8 as the other side's ready
 * state. The listener moves items in and out through addItem and removeItem, and each change
 * clears both ready flags. ready calls acceptTrade once both flags are set. Either cancel or
 * acceptTrade marks the trade so the plugin's sweep removes it.
 */
package xyz.lanvenix.spigot.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mkremins.fanciful.FancyMessage;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import xyz.lanvenix.spigot.SimpleTrade;
import xyz.lanvenix.spigot.util.TradeTL;
import xyz.lanvenix.spigot.util.TradeUtil;

public class Trade {
	
	private SimpleTrade plugin;
	public Player sent;
	public Player receiver;
	/**
	 * Becomes true only in start; getCurrentTrade ignores trades where it is false.
	 */
	private boolean started;
	private boolean sentAccept;
	private boolean receiverAccept;
	/**
	 * Set once the trade is finished or cancelled; it makes cancel run once and hasExpired report
	 * true.
	 */
	private boolean markedForRemoval;
	/**
	 * Millisecond time the request was made, used for the 60 second expiry of unstarted trades.
	 */
	private long time;
	private Inventory sentInv;
	private Inventory receiverInv;
	
	public Trade(SimpleTrade plugin, Player sent, Player receiver) {
		this.plugin = plugin;
		this.sent = sent;
		this.receiver = receiver;
		this.started = false;
		this.markedForRemoval = false;
		// Titles start with "Trading with", the text the listener checks to recognise a trade
		// window.
		sentInv = Bukkit.createInventory(null, 54, "Trading with " + receiver.getName() + "...");
		receiverInv = Bukkit.createInventory(null, 54, "Trading with " + sent.getName() + "...");
		for(int i = 0; i < 54; i++) {
			// Column 4 of each of the six rows, slots 4, 13, ..., 49, is the separator.
			if(i % 9 == 4) {
				sentInv.setItem(i, plugin.seperatorPane);
				receiverInv.setItem(i, plugin.seperatorPane);
			}
		}

		// Draws both ready panes in slots 0 and 8 before either window is opened.
		ready(sent, false);
		ready(receiver, false);
		
		FancyMessage msg = new FancyMessage(TradeTL.TRADE__OFFER.get("name", sent.getName())).color(ChatColor.GREEN);
		msg.then(ChatColor.translateAlternateColorCodes('&', "\n&2/trade &aaccept " + sent.getName())).tooltip(ChatColor.GREEN + "Accept Trade Offer").command("/trade accept " + sent.getName());
		msg.then(ChatColor.translateAlternateColorCodes('&', "\n&4/trade &cdeny " + sent.getName())).tooltip(ChatColor.RED + "Deny Trade Offer").command("/trade deny " + sent.getName());
		
		msg.send(receiver);
		TradeTL.TRADE__OFFER_SENT.send(sent, "name", receiver.getName());
		time = System.currentTimeMillis();
	}
	
	public void updateAndUnready() {
		ready(sent, false);
		ready(receiver, false);
		updateInventories();
	}
	
	// Mirrors each side's offered items into the right half of the other side's inventory
	public void updateInventories() {
		// The offset is 4 on the first row, where slot 0 is the ready button and slot 8 the other
		// side's state, and 5 after the bump at i == 8: slots 1 to 3 land in 5 to 7, then slot 10
		// lands in 15 and slot 48 in 53.
		int slot = 5;
		for(int i = 1; i < 54; i++) {
			if(i == 8) { slot++; }
			if((i % 9) < 4) {
				receiverInv.setItem(slot, sentInv.getItem(i) == null ? new ItemStack(Material.AIR) : sentInv.getItem(i));
				sentInv.setItem(slot, receiverInv.getItem(i) == null ? new ItemStack(Material.AIR) : receiverInv.getItem(i));
			}
			slot++;
		}
		Bukkit.getScheduler().runTaskLater(plugin, () -> { sent.updateInventory(); receiver.updateInventory(); }, 2L);
	}
	
	public void addItem(Player player, ItemStack item, InventoryClickEvent event) {
		Inventory inv = player == sent ? sentInv : receiverInv;
		// Fills this side's offer slots from slot 1 on. The first empty slot takes the rest of the
		// item, and a similar stack is topped up to the max stack size: a stack of 40 plus 30 with
		// a max of 64 leaves 64 there and carries 6 on.
		for(int i = 1; i < inv.getSize(); i++) {
			if ((i % 9) < 4) {
				if (inv.getItem(i) == null || inv.getItem(i).getType() == Material.AIR) {
					inv.setItem(i, item);
					// An amount of zero marks the item as fully placed for the check below.
					item.setAmount(0);
					break;
				} else if (inv.getItem(i).isSimilar(item)) {
					if (inv.getItem(i).getAmount() != item.getMaxStackSize()) {
						int totalAmt = inv.getItem(i).getAmount() + item.getAmount();
						if (totalAmt <= item.getMaxStackSize()) {
							item.setAmount(totalAmt);
							inv.setItem(i, item);
							item.setAmount(0);
							break;
						} else {
							int leftOver = totalAmt - item.getMaxStackSize();
							inv.getItem(i).setAmount(item.getMaxStackSize());
							item.setAmount(leftOver);
						}
					}
				}
			}
		}
		// Any amount left over is written back into the clicked slot through the event, with a
		// message.
		if (item.getAmount() != 0) {
			TradeUtil.send(player, "&cNo more room for that item!");
			event.setCancelled(true);
			event.setCurrentItem(item);
		}
		updateInventories();
		// Any change to an offer clears both ready flags, so acceptance always refers to the
		// offers as they now stand.
		updateAndUnready();
	}
	
	public void removeItem(Player player, ItemStack item, InventoryClickEvent event) {
		// Whatever does not fit back into the inventory drops at the player's feet.
		player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItem(player.getLocation(), left));
		updateInventories();
		updateAndUnready();
	}
	
	public void start() {
		started = true;
		TradeTL.TRADE__WITH.send(sent, "name", receiver.getName());
		TradeTL.TRADE__WITH.send(receiver, "name", sent.getName());
		sent.openInventory(sentInv);
		receiver.openInventory(receiverInv);
	}
	
	public void ready(Player player, boolean val) {
		if (player == sent) sentAccept = val;
		if (player == receiver) receiverAccept = val;
		
		// Slot 0 shows each side its own state, and slot 8 shows the other side's state with its
		// name.
		sentInv.setItem(0, sentAccept ? plugin.acceptPane : plugin.waitingPane);
		receiverInv.setItem(0, receiverAccept ? plugin.acceptPane : plugin.waitingPane);
		
		sentInv.setItem(8, TradeUtil.generateItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, (receiverAccept ? DyeColor.LIME : DyeColor.RED).getData()), (receiverAccept ? TradeTL.ITEM__UNACCEPT_OTHER : TradeTL.ITEM__ACCEPT_OTHER).get("name", receiver.getName()), null));
		receiverInv.setItem(8, TradeUtil.generateItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, (sentAccept ? DyeColor.LIME : DyeColor.RED).getData()), (sentAccept ? TradeTL.ITEM__UNACCEPT_OTHER : TradeTL.ITEM__ACCEPT_OTHER).get("name", sent.getName()), null));
		
		// Accepting as the second side completes the trade at once.
		if (sentAccept && receiverAccept) {
			acceptTrade();
		}
	}
	
	public void cancel(Player cancelled) {
		// Makes cancel idempotent, since the sweep, deny, close and quit may all reach the same
		// trade.
		if (markedForRemoval) { return; }
		markedForRemoval = true;
		// With no canceller (expiry, or the plugin is disabled), the expiry message is sent, and
		// only a started trade closes the windows and hands the offered items back.
		if (cancelled != null) {
			(started ? TradeTL.TRADE__CANCELLED : TradeTL.TRADE__DENIED).send(sent, "name", cancelled == sent ? "You" : receiver.getName());
			(started ? TradeTL.TRADE__CANCELLED : TradeTL.TRADE__DENIED).send(receiver, "name", cancelled == receiver ? "You" : sent.getName());
		} else {
			TradeTL.TRADE__EXPIRED.send(sent);
			TradeTL.TRADE__EXPIRED.send(receiver);
		}
		if (cancelled != null || started) {
			sent.closeInventory();
			receiver.closeInventory();
			
			List<ItemStack> sentItems = new ArrayList<>();
			List<ItemStack> receiverItems = new ArrayList<>();
			// Each side gets back its own offer: slots 1 to 3 and columns 0 to 3 of later rows,
			// skipping the ready button.
			for(int i = 1; i < 54; i++) {
				if ((i % 9) < 4) {
					if (sentInv.getItem(i) != null) {
						sentItems.add(sentInv.getItem(i));
					}
					if (receiverInv.getItem(i) != null) {
						receiverItems.add(receiverInv.getItem(i));
					}
				}
			}
			
			HashMap<Integer, ItemStack> excess;
			excess = sent.getInventory().addItem(sentItems.stream().toArray(size -> new ItemStack[size]));
			for (Map.Entry<Integer, ItemStack> me : excess.entrySet()) {
				sent.getWorld().dropItem(sent.getLocation(), me.getValue());
			}
			
			excess = receiver.getInventory().addItem(receiverItems.stream().toArray(size -> new ItemStack[size]));
			for (Map.Entry<Integer, ItemStack> me : excess.entrySet()) {
				receiver.getWorld().dropItem(receiver.getLocation(), me.getValue());
			}
		}
		// Only the sender gets the 5 second request cooldown, on every cancel path including
		// expiry.
		plugin.giveCooldown(sent);
	}
	
	public void acceptTrade() {
		if (sentAccept && receiverAccept) {
			sent.closeInventory();
			receiver.closeInventory();
			
			List<ItemStack> sentItems = new ArrayList<>();
			List<ItemStack> receiverItems = new ArrayList<>();
			// Same slots as in cancel, but each side's offer goes to the other player.
			for(int i = 1; i < 54; i++) {
				if ((i % 9) < 4) {
					if (sentInv.getItem(i) != null) {
						receiverItems.add(sentInv.getItem(i));
					}
					if (receiverInv.getItem(i) != null) {
						sentItems.add(receiverInv.getItem(i));
					}
				}
			}
			
			HashMap<Integer, ItemStack> excess;
			excess = sent.getInventory().addItem(sentItems.stream().toArray(size -> new ItemStack[size]));
			for (Map.Entry<Integer, ItemStack> me : excess.entrySet()) {
				sent.getWorld().dropItem(sent.getLocation(), me.getValue());
			}
			
			excess = receiver.getInventory().addItem(receiverItems.stream().toArray(size -> new ItemStack[size]));
			for (Map.Entry<Integer, ItemStack> me : excess.entrySet()) {
				receiver.getWorld().dropItem(receiver.getLocation(), me.getValue());
			}
			
			sent.updateInventory();
			receiver.updateInventory();
			
			TradeTL.TRADE__COMPLETED.send(sent, "name", receiver.getName());
			TradeTL.TRADE__COMPLETED.send(receiver, "name", sent.getName());
			// The sweep removes the trade within a second, because hasExpired now returns true.
			markedForRemoval = true;
		}
	}
	
	public boolean isReady(Player player) {
		if (player == sent) return sentAccept;
		if (player == receiver) return receiverAccept;
		return false;
	}
	
	public boolean hasStarted() {
		return started;
	}
	
	public boolean hasExpired() {
		// Seconds are whole by integer division: an unstarted request is kept at 59999 ms (59) and
		// expires at 60000 ms (60), while a started one only ends when marked.
		if (!(markedForRemoval) && (started || ((System.currentTimeMillis() - time) / 1000) < 60)) {
			return false;
		}
		
		return true;
	}
}
