/*
 * Executes /trade and chooses the action by argument count. No arguments or "help" lists usage,
 * one name sends a request after checking range and cooldown, and "accept" or "deny" with a name
 * acts on the request that player sent. Only players may trade, and every outcome, including
 * errors, returns true.
 */
package xyz.lanvenix.spigot.cmd;

import java.text.DecimalFormat;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.lanvenix.spigot.SimpleTrade;
import xyz.lanvenix.spigot.objects.Trade;
import xyz.lanvenix.spigot.util.TradeTL;
import xyz.lanvenix.spigot.util.TradeUtil;

public class CmdTrade implements CommandExecutor {

	private SimpleTrade plugin;
	/**
	 * One decimal for the cooldown message, so 3.04 seconds shows as 3.0.
	 */
	private DecimalFormat format = new DecimalFormat("0.0");
	public CmdTrade(SimpleTrade plugin) {
		this.plugin = plugin;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		boolean isPlayer = sender instanceof Player;
		
		if (args.length == 0 || (args.length == 1 && args[0].equalsIgnoreCase("help"))) {
			TradeUtil.send(sender, "&b/trade [help] &8- &7Displays help message");
			TradeUtil.send(sender, "&b/trade &3<player> &8- &7Send a trade request to a player");
			TradeUtil.send(sender, "&b/trade accept &3<player> &8- &7Accept a trade request");
			TradeUtil.send(sender, "&b/trade deny &3<player> &8- &7Deny a trade request");
		} else if (args.length == 1) {
			
			if (!isPlayer) {
				TradeTL.COMMAND__ERROR__ONLY_PLAYERS.send(sender);
				return true;
			}
			
			Player player = (Player) sender;
			Player requested = Bukkit.getPlayer(args[0]);
			
			if (requested == null) {
				TradeTL.COMMAND__ERROR__NOT_ONLINE.send(sender);
				return true;
			} else if (requested == player) {
				TradeTL.COMMAND__ERROR__INVALID_PLAYER.send(sender);
				return true;
			}
			
			// Both players must share a world and be under 5 blocks apart, since distanceSquared
			// is compared with 25: an offset of 3 and 4 blocks gives 9 + 16 = 25 and is refused.
			if (!(player.getLocation().getWorld() == requested.getLocation().getWorld()) || player.getLocation().distanceSquared(requested.getLocation()) >= 25) {
				TradeTL.COMMAND__ERROR__TOO_FAR.send(sender);
				return true;
			}
			
			if (plugin.hasCooldown(player)) {
				if (plugin.getCooldown(player) > 0) {
					TradeTL.COMMAND__ERROR__DELAY.send(sender, "time", format.format(plugin.getCooldown(player)));
					return true;
				}
				// The stored stamp stays until the player next asks after it ran out; it is
				// dropped here so later requests skip the check.
				plugin.expireCooldown(player);
			}
			
			plugin.sendTradeRequest(player, requested);			
			
		} else if (args.length == 2 && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny"))) {
			
			if (!isPlayer) {
				TradeTL.COMMAND__ERROR__ONLY_PLAYERS.send(sender);
				return true;
			}
			
			Player player = (Player) sender;
			Player requested = Bukkit.getPlayer(args[1]);
			
			if (requested == null) {
				TradeTL.COMMAND__ERROR__NOT_ONLINE.send(sender);
				return true;
			}
			
			// isTrading also counts the player's own outgoing request, so getTrade below is what
			// decides whether this named player sent one.
			if (!plugin.isTrading(player)) {
				TradeTL.COMMAND__ERROR__NO_PENDING_TRADE.send(sender);
				return true;
			}
			
			// Arguments are sender then receiver: the named player must have sent the request to
			// this player.
			Trade trade = plugin.getTrade(requested, player);
			
			if(trade == null) {
				TradeTL.COMMAND__ERROR__NO_PENDING_TRADE.send(sender);
				return true;
			}
			
			if (args[0].equalsIgnoreCase("accept")) {
				trade.start();
			} else {
				// Passing the player as canceller makes cancel send the deny message naming them
				// and hand back any offered items.
				trade.cancel(player);
			}
		} else {
			TradeTL.COMMAND__ERROR__INVALID_ARGUMENTS.send(sender);
		}
		
		return true;
		
	}

}
