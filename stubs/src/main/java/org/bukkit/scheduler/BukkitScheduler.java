// Stand-in for the Bukkit server API: runs tasks on the console's thread as ticks pass,
// asynchronous ones too.
package org.bukkit.scheduler;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    /** Each task with the tick it runs next and its period. */
    private final List<Map.Entry<Runnable, long[]>> tasks = new ArrayList<>();
    private long tick;

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0, 0);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0, 0);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /** A task runs at the earliest on the next tick, then every period ticks if period is above 0. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new SimpleEntry<>(task, new long[] { tick + Math.max(1, delay), period }));
    }

    public void tick() {
        tick++;
        for (int i = 0; i < tasks.size(); i++) {
            long[] time = tasks.get(i).getValue();
            if (time[0] > tick) continue;
            try {
                tasks.get(i).getKey().run();
            } catch (RuntimeException e) {
                Bukkit.getServer().print("! error in a task: " + e);
            }
            if (time[1] > 0) {
                time[0] += time[1];
            } else {
                tasks.remove(i--);
            }
        }
    }
}
