package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.actions.LoupVoyantAction;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Intercepte le chat du Loup Voyant quand son action est active,
 * pour le choix entre « voir » et « voter ».
 */
public class LoupVoyantChatListener implements Listener {

    private final BetterWereWolf plugin;

    public LoupVoyantChatListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent e) {
        LoupVoyantAction action = plugin.getActiveLoupVoyantAction();
        if (action == null || plugin.getLoupVoyantActif() == null) return;
        if (!e.getPlayer().equals(plugin.getLoupVoyantActif())) return;

        // Déjà en mode "voir" : le chat n'est plus intercepté
        if (plugin.isLoupVoyantEnModeVoir()) return;

        String msg = e.getMessage().trim().toLowerCase();
        // Only "voir" or "voter", in any case and with spaces trimmed, is caught; other messages
        // go to chat.
        if (!msg.equals("voir") && !msg.equals("voter")) return;

        e.setCancelled(true);
        final boolean voir = msg.equals("voir");
        // Moved to the main thread because the chat event fires off it.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (voir) action.choisirVoir();
            else action.choisirVoter();
        });
    }
}
