// Stand-in for the plots plug-in's command: "/plot claim" claims the plot the player stands on,
// "/plot add NAME" adds an online player to the player's own plot.
package com.intellectualcrafters.plot.commands;

import com.intellectualcrafters.plot.api.PlotAPI;
import com.intellectualcrafters.plot.object.Plot;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlotCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Plot plot = sender instanceof Player ? new PlotAPI().getPlot(((Player) sender).getLocation()) : null;
        if (plot == null) {
            sender.sendMessage("You are not standing on a plot.");
        } else if (args.length == 1 && args[0].equalsIgnoreCase("claim")) {
            sender.sendMessage(plot.claim(((Player) sender).getUniqueId()) ? "You claimed this plot." : "This plot is already claimed.");
        } else if (args.length == 2 && args[0].equalsIgnoreCase("add")) {
            Player other = Bukkit.getPlayer(args[1]);
            if (!plot.isOwner(((Player) sender).getUniqueId())) {
                sender.sendMessage("You don't own this plot.");
            } else if (other == null) {
                sender.sendMessage("That player isn't online.");
            } else {
                plot.addMember(other.getUniqueId());
                sender.sendMessage(other.getName() + " was added to this plot.");
            }
        } else {
            sender.sendMessage("Use /plot claim or /plot add <player>.");
        }
        return true;
    }
}
