/*
 * Main plugin class that owns every trade and every request cooldown. On enable it writes the
 * default config once, builds the three shared glass panes, and registers the /trade command and
 * the listener. It also starts a once-per-second sweep that cancels trades past their time and
 * drops them from the list. Commands and listeners find trades through the lookup methods here,
 * which match players by reference, so a trade stays tied to the Player objects it was created
 * with.
 */
package xyz.lanvenix.spigot;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

import xyz.lanvenix.spigot.cmd.CmdTrade;
import xyz.lanvenix.spigot.listener.STListener;
import xyz.lanvenix.spigot.objects.Trade;
import xyz.lanvenix.spigot.util.TradeTL;
import xyz.lanvenix.spigot.util.TradeUtil;

public class SimpleTrade extends JavaPlugin {
	
	private static SimpleTrade instance;
	private List<Trade> trades = new ArrayList<>();
	/**
	 * Maps a sender's UUID to the millisecond time their last trade was cancelled; Trade.cancel
	 * stores it.
	 */
	private Map<UUID, Long> delay = new HashMap<>();
	
	public ItemStack seperatorPane;
	public ItemStack waitingPane;
	public ItemStack acceptPane;
	
	@Override
	public void onEnable() {
		// The config and its messages are written only when the file is absent, so edited text
		// survives restarts.
		if (!(new File(getDataFolder(), "config.yml").exists())) {
			saveDefaultConfig();
			TradeTL.writeToConfig(getConfig());
			saveConfig();
		}
		
		// Built once and shared by every trade window; a Trade places them in its constructor, so
		// they must exist before any request.
		seperatorPane = TradeUtil.generateItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, DyeColor.BLACK.getData()), " ", null);
		waitingPane = TradeUtil.generateItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, DyeColor.RED.getData()), TradeTL.ITEM__ACCEPT.get(), null);
		acceptPane = TradeUtil.generateItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, DyeColor.LIME.getData()), TradeTL.ITEM__UNACCEPT.get(), null);
		
		getCommand("trade").setExecutor(new CmdTrade(this));
		
		getServer().getPluginManager().registerEvents(new STListener(this), this);
		// Runs every 20 ticks, which is once a second at the normal tick rate, starting one second
		// after enable.
		Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
			
			// Expired trades are gathered here and removed after the stream ends, because removing
			// from trades while streaming over it would throw ConcurrentModificationException.
			ArrayList<Trade> toRemove = new ArrayList<>();
			@Override
			public void run() {
				if (trades.isEmpty()) { return; }
				
				// hasExpired is also true for completed or cancelled trades, and cancel returns at
				// once for those, so they are only removed.
				trades.stream().filter(Trade::hasExpired).forEach(trade -> {
					trade.cancel(null);
					toRemove.add(trade);
				});
				
				if (toRemove.isEmpty()) { return; }
				toRemove.forEach(trades::remove);
				toRemove.clear();
			}
			
		}, 20L, 20L);
	}

	@Override
	public void onDisable() {
		// A null canceller takes the expiry path, which hands offered items back only for started
		// trades.
		trades.stream().forEach(trade -> trade.cancel(null));
	}

	public boolean hasCooldown(Player player) {
		return delay.containsKey(player.getUniqueId());
	}
	
	public double getCooldown(Player player) {
		// Seconds left of a 5 second cooldown: a stamp 2000 ms old gives 5 - 2.0 = 3.0, and the
		// value turns negative once the time is up.
		return 5 - ((System.currentTimeMillis() - delay.get(player.getUniqueId())) / 1000.0D);
	}
	
	public void giveCooldown(Player player) {
		delay.put(player.getUniqueId(), System.currentTimeMillis());
	}
	
	public void expireCooldown(Player player) {
		delay.remove(player.getUniqueId());
	}

	/**
	 * Each player may have one outgoing trade at a time, while a receiver may hold several
	 * incoming ones.
	 */
	public void sendTradeRequest(Player sent, Player received) {
		if (hasSentOut(sent)) {
			TradeTL.COMMAND__ERROR__ALREADY_SENT_OUT.send(sent);
			return;
		}
		
		trades.add(new Trade(this, sent, received));
	}
	
	public boolean isTrading(Player player) {
		if (trades.stream().filter(trade -> trade.receiver == player || trade.sent == player).count() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean hasSentOut(Player player) {
		if (trades.stream().filter(trade -> trade.sent == player).count() > 0) {
			return true;
		}
		return false;
	}
	
	public Trade getCurrentTrade(Player player) {
		try {
			// Only started trades count; findFirst().get() throws when nothing matches, which is
			// caught and turned into null.
			return trades.stream().filter(trade -> trade.hasStarted() && (trade.receiver == player || trade.sent == player)).findFirst().get();
		} catch (Exception e) {
			return null;
		}
	}
	
	public Trade getTrade(Player sent, Player received) {
		try {
			return trades.stream().filter(trade -> trade.sent == sent && trade.receiver == received).findFirst().get();
		} catch (Exception e) {
			return null;
		}
	}
	
	public static SimpleTrade get() {
		return instance == null ? (instance = SimpleTrade.getPlugin(SimpleTrade.class)) : instance;
	}
	
}
