// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

public class PluginManager {

    /** Registers every @EventHandler method with the handler list of the event class it takes. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlerListOf(m.getParameterTypes()[0])
                    .register(new RegisteredListener(listener, plugin, m, eh.priority(), eh.ignoreCancelled()));
        }
    }

    /** Calls every handler in priority order; a handler that throws is logged and the others still run. */
    public void callEvent(Event event) {
        for (RegisteredListener r : event.getHandlers().getRegisteredListeners()) {
            try {
                r.callEvent(event);
            } catch (RuntimeException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, e.getMessage(), e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(eventClass.getName() + " has no static getHandlerList");
    }
}
