/*
 * Holds the plugin's chat messages, each read from the config when the enum loads and falling back
 * to its built-in text; writeToConfig writes them all back.
 */
package xyz.lanvenix.spigot.util;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

import xyz.lanvenix.spigot.PlotMines;

public enum PMinesTL {
    // - Plots -
    PLOTS__PLACED("&eYou have placed a Plot Mine!\n&7 - To destroy it, right click on the border while sneaking"),
    PLOTS__BROKE("&eYou have destroyed a Plot Mine!"),

    PLOTS__CONFIRM("&aAre you sure you want to place a plot mine there? &7[Y/N]"),

    PLOTS__CANT("&cYou can't place a Plot Mine there!"),

    PLOTS__CONFIRM_DELETE("&cAre you sure you want to remove this plot mine? &7[Y/N]"),
    PLOTS__CONFIRM_CANCELLED("&c&l(!) &cCancelled!")
    ;

    private final String message;

    PMinesTL(String message) {
        // The key comes from the constant name with __ turned into a dot and lowercased, so
        // PLOTS__CONFIRM_DELETE reads messages.plots.confirm_delete; the plugin's config must be
        // loaded before this enum is first used.
        this.message = PlotMines.get().getConfig().getString("messages." + this.name().replaceAll("__", ".").toLowerCase(), message);
    }

    public void send(CommandSender sender, Object... replaced) {
        PMinesUtil.send(sender, PMinesUtil.format(message, replaced));
    }

    public String get(Object... replaced) {
        return PMinesUtil.format(message, replaced);
    }

    @Override
    public String toString() {
        return message;
    }

    public static void writeToConfig(FileConfiguration config) {
        for(PMinesTL tl : values()) {
            config.set("messages." + tl.name().replaceAll("__", ".").toLowerCase(), tl.toString());
        }
    }
}
