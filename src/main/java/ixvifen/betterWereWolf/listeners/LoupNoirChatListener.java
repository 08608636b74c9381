/*
 * Lets the active Loup Noir answer "oui" or "non" in chat while a LoupNoirAction is active. Other
 * messages pass through unchanged. A matching answer is cancelled so it never reaches chat.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.actions.LoupNoirAction;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Intercepte le chat du Loup Noir quand l'action de transformation est active.
 */
public class LoupNoirChatListener implements Listener {

    private final BetterWereWolf plugin;

    public LoupNoirChatListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this listener run first, so the answer is cancelled before other chat
     * listeners handle it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        LoupNoirAction action = plugin.getActiveLoupNoirAction();
        if (action == null || plugin.getLoupNoirActif() == null) return;
        if (!e.getPlayer().equals(plugin.getLoupNoirActif())) return;

        // The message is trimmed and lower-cased, so " OUI " counts as "oui".
        String msg = e.getMessage().trim().toLowerCase();
        if (!msg.equals("oui") && !msg.equals("non")) return;

        e.setCancelled(true);
        final boolean transformer = msg.equals("oui");
        // The chat event can fire off the main server thread, so the action is scheduled onto the
        // main thread with runTask.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (transformer) action.tenterTransformation();
            else action.refuserTransformation();
        });
    }
}
