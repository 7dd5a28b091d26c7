// Stand-in for the Bukkit server API: registers listeners and calls their handlers in priority
// order, LOWEST first; ignoreCancelled handlers skip a cancelled event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final List<Listener> listeners = new ArrayList<>();
    private final List<Method> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                listeners.add(listener);
                handlers.add(method);
            }
        }
    }

    public <T extends Event> T callEvent(T event) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < handlers.size(); i++) order.add(i);
        order.sort(Comparator.comparing(i -> handlers.get(i).getAnnotation(EventHandler.class).priority()));
        for (int i : order) {
            Method method = handlers.get(i);
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (!method.getParameterTypes()[0].isInstance(event) || (handler.ignoreCancelled() && event.isCancelled())) continue;
            try {
                method.invoke(listeners.get(i), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Bukkit.getServer().print("! error in " + method.getName() + ": " + (e.getCause() == null ? e : e.getCause()));
            }
        }
        return event;
    }
}
