// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The tick scheduler, 20 ticks a second. A task is due no sooner than the next tick; tasks due on
 * the same tick run in the order they were scheduled.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 0, 0); }
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask t : tasks) if (t.getOwner() == plugin) t.cancel();
    }

    BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Runs one tick: every task due now, including those that tasks of this tick schedule for now. */
    public void tick() {
        currentTick++;
        while (true) {
            tasks.removeIf(BukkitTask::isCancelled);
            BukkitTask next = tasks.stream().filter(t -> t.getDue() <= currentTick)
                    .min(Comparator.comparingLong(BukkitTask::getDue).thenComparingInt(BukkitTask::getTaskId)).orElse(null);
            if (next == null) return;
            tasks.remove(next);
            boolean again;
            try {
                again = next.run();
            } catch (RuntimeException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Task " + next.getTaskId() + " threw", e);
                again = false;
            }
            if (again) tasks.add(next);
        }
    }
}
