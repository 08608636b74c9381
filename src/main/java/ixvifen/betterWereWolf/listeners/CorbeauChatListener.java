/*
 * Lets the active raven skip their turn by typing passer in chat. The match ignores case and
 * surrounding spaces. The message is then cancelled, so nobody sees it, and the action's passer
 * method is run on the main server thread.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.actions.CorbeauAction;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class CorbeauChatListener implements Listener {

    private final BetterWereWolf plugin;

    public CorbeauChatListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        CorbeauAction action = plugin.getActiveCorbeauAction();
        if (action == null || plugin.getCorbeauActif() == null) return;
        if (!e.getPlayer().equals(plugin.getCorbeauActif())) return;

        String msg = e.getMessage().trim().toLowerCase();
        if (!msg.equals("passer")) return;

        e.setCancelled(true);
        // AsyncPlayerChatEvent can fire off the main thread, so passer is scheduled with runTask
        // rather than called directly.
        Bukkit.getScheduler().runTask(plugin, action::passer);
    }
}
