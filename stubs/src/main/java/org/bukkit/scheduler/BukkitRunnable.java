// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /**
     * Rescheduling is allowed here; Bukkit throws if already scheduled.
     */
    public synchronized BukkitTask runTask(Plugin plugin) { return task = Bukkit.getScheduler().schedule(plugin, this, 0, 0); }
    public synchronized BukkitTask runTaskLater(Plugin plugin, long delay) { return task = Bukkit.getScheduler().schedule(plugin, this, delay, 0); }
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return task = Bukkit.getScheduler().schedule(plugin, this, delay, Math.max(1, period));
    }

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }
}
