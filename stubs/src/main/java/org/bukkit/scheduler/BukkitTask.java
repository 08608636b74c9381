// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task on the tick scheduler: due at a tick, then again every period ticks when it repeats. */
public class BukkitTask {
    private final int id;
    private final Plugin owner;
    private final Runnable body;
    private final long period;
    private long due;
    private boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable body, long due, long period) {
        this.id = id; this.owner = owner; this.body = body; this.due = due; this.period = period;
    }

    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    long getDue() { return due; }

    /** Runs the body; returns whether the task is to run again. */
    boolean run() {
        body.run();
        if (period <= 0 || cancelled) return false;
        due += period;
        return true;
    }
}
