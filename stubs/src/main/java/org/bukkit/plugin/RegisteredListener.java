// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One @EventHandler method of one listener. */
public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final Method method;
    private final EventPriority priority;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Plugin plugin, Method method, EventPriority priority, boolean ignoreCancelled) {
        this.listener = listener; this.plugin = plugin; this.method = method;
        this.priority = priority; this.ignoreCancelled = ignoreCancelled;
    }

    public Listener getListener() { return listener; }
    public EventPriority getPriority() { return priority; }

    public void callEvent(Event event) {
        if (!method.getParameterTypes()[0].isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (InvocationTargetException e) {
            // Bukkit wraps a failing handler in a checked EventException; this stub throws
            // IllegalStateException with the handler's own exception as cause.
            throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName()
                    + " to " + plugin.getName(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
