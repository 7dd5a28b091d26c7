// Stand-in for the Bukkit server API: who sends a command, the console or a player. Messages
// print as "[NAME] text" with colour codes removed.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class CommandSender {

    private final String name;
    /** An operator has every permission; the console is one. */
    public boolean op;

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        for (String line : ChatColor.stripColor(message).split("\n", -1)) {
            Bukkit.getServer().print("[" + name + "] " + line);
        }
    }

    public boolean hasPermission(String permission) {
        return op;
    }
}
