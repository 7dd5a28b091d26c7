package xyz.lanvenix.spigot.util;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

import xyz.lanvenix.spigot.PlotMines;
import xyz.lanvenix.spigot.objects.PlotMineData;

public class PMinesUtil {

    public static void send(CommandSender sender, String message, Object... replaced) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', format(message, replaced)));
    }

    /**
     * Replaces each {key} with the value that follows the key: format("x{amt}", "amt", 2).
     */
    public static String format(String message, Object... replaced) {
        for (int i = 0; i + 1 < replaced.length; i += 2)
            message = message.replace("{" + replaced[i] + "}", String.valueOf(replaced[i + 1]));
        return message;
    }

    /**
     * Same world, and each block coordinate of loc between those of a and b, inclusive, in
     * either order.
     */
    public static boolean contains(Location a, Location b, Location loc) {
        Location[] s = sorted(a, b);
        return loc.getWorld() == a.getWorld()
                && loc.getBlockX() >= s[0].getBlockX() && loc.getBlockX() <= s[1].getBlockX()
                && loc.getBlockY() >= s[0].getBlockY() && loc.getBlockY() <= s[1].getBlockY()
                && loc.getBlockZ() >= s[0].getBlockZ() && loc.getBlockZ() <= s[1].getBlockZ();
    }

    /**
     * The lowest and the highest corner of the box that a and b span, in that order.
     */
    public static Location[] sorted(Location a, Location b) {
        return new Location[] {
                new Location(a.getWorld(), Math.min(a.getBlockX(), b.getBlockX()), Math.min(a.getBlockY(), b.getBlockY()), Math.min(a.getBlockZ(), b.getBlockZ())),
                new Location(a.getWorld(), Math.max(a.getBlockX(), b.getBlockX()), Math.max(a.getBlockY(), b.getBlockY()), Math.max(a.getBlockZ(), b.getBlockZ()))
        };
    }

    /**
     * World, block position and tier name: "world;10;65;10;Starter".
     */
    public static String getStringFromPM(PlotMineData data) {
        Location l = data.getLocation();
        return l.getWorld().getName() + ";" + l.getBlockX() + ";" + l.getBlockY() + ";" + l.getBlockZ() + ";" + data.getTier().getName();
    }

    public static PlotMineData getPMFromString(String s) {
        String[] p = s.split(";");
        return new PlotMineData()
                .setLocation(new Location(Bukkit.getWorld(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])))
                .setTier(PlotMines.get().getTier(p[4]));
    }
}
