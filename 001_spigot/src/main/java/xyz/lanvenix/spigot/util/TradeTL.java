/*
 * Holds the plugin's player-facing message templates. Each is read once from the plugin config
 * under "messages.", with its enum name turned into a lowercase dotted path and the built-in text
 * as the fallback. Callers fill in values through get or send, which both go through
 * TradeUtil.format. writeToConfig stores the resolved texts back under the same keys. Constructors
 * run when the enum first loads, so SimpleTrade.get() must already return the loaded plugin by
 * then.
 */
package xyz.lanvenix.spigot.util;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

import xyz.lanvenix.spigot.SimpleTrade;

public enum TradeTL {

	/**
	 * Key example: ITEM__ACCEPT is read from messages.item.accept.
	 */
	ITEM__ACCEPT("&aAccept Trade"),
	ITEM__UNACCEPT("&cUnaccept Trade"),
	ITEM__ACCEPT_OTHER("&7Waiting for &c{name}"),
	ITEM__UNACCEPT_OTHER("&a{name} is ready to trade"),

	COMMAND__ERROR__NOT_ONLINE("&cThat player isn't online!"),
	COMMAND__ERROR__ONLY_PLAYERS("&cOnly players can send that command!"),
	COMMAND__ERROR__INVALID_ARGUMENTS("&cInvalid arguments. &eUse the command like this:\n&b/trade"),
	COMMAND__ERROR__INVALID_PLAYER("&cYou can't trade with yourself!"),
	COMMAND__ERROR__TOO_FAR("&cYou need to be within 5 blocks to trade!"),
	COMMAND__ERROR__DELAY("&c&l(!) &cPlease wait {time}s before sending out a trade request!"),
	COMMAND__ERROR__ALREADY_SENT_OUT("&cYou already have a trade request sent out."),
	COMMAND__ERROR__NO_PENDING_TRADE("&cYou don't have a pending trade request."),
	
	TRADE__CANCELLED("&a{name} &7cancelled the trade."),
	TRADE__DENIED("&a{name} &7denied the trade request."),
	TRADE__EXPIRED("&7The trade offer expired."),
	TRADE__WITH("&7Trading with &a{name}"),
	TRADE__OFFER("{name} has sent you a trade offer. Try the following commands:"),
	TRADE__OFFER_SENT("&aYou sent {name} a trade offer. &7The request will expire in 60 seconds."),
	TRADE__COMPLETED("&7Your trade with &a{name} &7has been completed.");

	/**
	 * Final and set once at class load, so later config changes never reach it.
	 */
	private final String message;

	private TradeTL(String message) {
		// Same key layout as writeToConfig: "__" separates path sections
		this.message = SimpleTrade.get().getConfig().getString("messages." + name().replaceAll("__", ".").toLowerCase(), message);
	}

	public void send(CommandSender sender, Object... replaced) {
		TradeUtil.send(sender, TradeUtil.format(message, replaced));
	}

	public String get(Object... replaced) {
		return TradeUtil.format(message, replaced);
	}

	@Override
	public String toString() {
		return message;
	}

	public static void writeToConfig(FileConfiguration config) {
		// Writes the resolved texts, so existing config values stay the same and missing keys get
		// their defaults.
		for(TradeTL tl : values())
			config.set("messages." + tl.name().replaceAll("__", ".").toLowerCase(), tl.toString());
	}

}
