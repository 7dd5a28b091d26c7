// Stand-in for the Bukkit server API: what a plug-in implements to handle its command.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
