/*
 * Handles /plotmines. Every subcommand needs plotmines.give, and no arguments prints usage. One
 * argument may be reload, which re-reads the config and tiers, or list, which names the loaded
 * tiers. Three or four arguments may be give with player, tier and optional amount. Anything else
 * falls through to the invalid-command message, and true is returned on every path, so Bukkit
 * never prints its own usage text.
 */
package xyz.lanvenix.spigot.cmd;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import xyz.lanvenix.spigot.PlotMines;
import xyz.lanvenix.spigot.objects.Tier;
import xyz.lanvenix.spigot.util.PMinesUtil;

public class CmdPlotMines implements CommandExecutor {

    private PlotMines plugin;

    public CmdPlotMines(PlotMines plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The one permission also guards reload and list.
        if (!sender.hasPermission("plotmines.give")) {
            PMinesUtil.send(sender, "&cYou don't have permission for that command!");
            return true;
        }

        if (args.length == 0) {
            PMinesUtil.send(sender, "&e/plotmines give <player> <tier> [amount]");
            PMinesUtil.send(sender, "&e/plotmines list");
            PMinesUtil.send(sender, "&e/plotmines reload");
            return true;
        }

        // Any other single word falls through to the invalid-command message at the end.
        if (args.length == 1) {
            if (args[0].equalsIgnoreCase("reload")) {
                plugin.reload();
                PMinesUtil.send(sender, "&aReloaded Plot Mines!");
                return true;
            }

            if (args[0].equalsIgnoreCase("list")) {
                StringBuilder s = new StringBuilder("&6Tiers (" + plugin.getTiers().size() + "):&e");
                plugin.getTiers().forEach(tier -> s.append("\n- " + tier.getName()));
                PMinesUtil.send(sender, s.toString());
                return true;
            }

        } else {
            // Two arguments, or five or more, also fall through to the invalid-command message.
            if ((args.length == 3 || args.length == 4) && args[0].equalsIgnoreCase("give")) {
                Player player = Bukkit.getPlayer(args[1]);
                if (player == null) {
                    PMinesUtil.send(sender, "&c&l(!) &cThat player couldn't be found!");
                    return true;
                }
                // Tier names match case-insensitively through the lower-cased map.
                Tier t = plugin.getTier(args[2]);
                if (t == null) {
                    PMinesUtil.send(sender, "&c&l(!) &cInvalid tier type!");
                    return true;
                }

                int amount = 1;
                if (args.length == 4) {
                    try {
                        // An amount that does not parse keeps the default, e.g. "give <player>
                        // <tier> x" gives 1.
                        amount = Integer.parseInt(args[3]);
                    } catch (Exception e) {}
                }

                t.giveItem(player, amount);
                // The extra arguments are placeholder name and value pairs for the braces in the
                // message.
                PMinesUtil.send(sender, "&aYou gave {name}: {tier} x{amt}", "name", player.getName(), "amt", amount, "tier", t.getName());
                return true;
            }
        }


        PMinesUtil.send(sender, "&c&l(!) &cInvalid command! Use /plotmines for help!");
        return true;
    }
}
