// Stand-in for the Bukkit server API: chat colours, handing the work on to bungeecord-chat.
package org.bukkit;

public enum ChatColor {
    GREEN(net.md_5.bungee.api.ChatColor.GREEN),
    RED(net.md_5.bungee.api.ChatColor.RED);

    private final net.md_5.bungee.api.ChatColor bungee;

    ChatColor(net.md_5.bungee.api.ChatColor bungee) {
        this.bungee = bungee;
    }

    public net.md_5.bungee.api.ChatColor asBungee() {
        return bungee;
    }

    @Override
    public String toString() {
        return bungee.toString();
    }

    public static String stripColor(String text) {
        return net.md_5.bungee.api.ChatColor.stripColor(text);
    }

    public static String translateAlternateColorCodes(char code, String text) {
        return net.md_5.bungee.api.ChatColor.translateAlternateColorCodes(code, text);
    }
}
