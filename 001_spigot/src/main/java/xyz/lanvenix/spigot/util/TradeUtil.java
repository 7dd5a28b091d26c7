package xyz.lanvenix.spigot.util;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TradeUtil {

	/**
	 * Sets the display name and lore, with & colour codes translated; a null lore sets none.
	 */
	public static ItemStack generateItem(ItemStack item, String name, List<String> lore) {
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
		meta.setLore(lore == null ? null : lore.stream().map(line -> ChatColor.translateAlternateColorCodes('&', line)).collect(Collectors.toList()));
		item.setItemMeta(meta);
		return item;
	}

	public static void send(CommandSender sender, String message) {
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
	}

	/**
	 * Replaces each {key} with the value that follows the key: format("Hi {name}", "name", "Alex").
	 */
	public static String format(String message, Object... replaced) {
		for (int i = 0; i + 1 < replaced.length; i += 2)
			message = message.replace("{" + replaced[i] + "}", String.valueOf(replaced[i + 1]));
		return message;
	}

}
