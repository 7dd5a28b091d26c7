// Stand-in for the Bukkit server API: registers listeners and calls their handlers in priority
// order, LOWEST first; ignoreCancelled handlers skip a cancelled event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    /** Each handler method with its listener, kept in priority order. */
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found here, so a private or protected handler is never called,
        // unlike Bukkit, which also registers a listener's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new SimpleEntry<>(listener, method));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.getValue().getAnnotation(EventHandler.class).priority()));
    }

    public <T extends Event> T callEvent(T event) {
        for (Map.Entry<Listener, Method> entry : handlers) {
            Method method = entry.getValue();
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (!method.getParameterTypes()[0].isInstance(event) || (handler.ignoreCancelled() && event.isCancelled())) continue;
            try {
                method.invoke(entry.getKey(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Bukkit.getServer().print("! error in " + method.getName() + ": " + (e.getCause() == null ? e : e.getCause()));
            }
        }
        return event;
    }
}
