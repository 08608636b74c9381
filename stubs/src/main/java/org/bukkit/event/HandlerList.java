// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.bukkit.plugin.RegisteredListener;

/** The handlers of one event class, in priority order, and in registration order within a priority. */
public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> handlers = new ArrayList<>();

    public HandlerList() { synchronized (ALL) { ALL.add(this); } }

    public void register(RegisteredListener handler) { handlers.add(handler); }

    public void unregister(Listener listener) { handlers.removeIf(h -> h.getListener() == listener); }

    /** A snapshot, so handlers may register or unregister while an event is being called. */
    public List<RegisteredListener> getRegisteredListeners() {
        List<RegisteredListener> copy = new ArrayList<>(handlers);
        copy.sort(Comparator.comparing(RegisteredListener::getPriority));
        return copy;
    }

    /** Empties every handler list, when a new server starts in the same JVM. */
    public static void unregisterAll() { synchronized (ALL) { ALL.forEach(h -> h.handlers.clear()); } }
}
