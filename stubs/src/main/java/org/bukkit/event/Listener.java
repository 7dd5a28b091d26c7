// Stand-in for the Bukkit server API: what a plug-in implements to receive events.
package org.bukkit.event;

public interface Listener {
}
