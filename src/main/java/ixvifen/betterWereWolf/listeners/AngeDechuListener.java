/*
 * Drives the fallen angel's target menu. A click on a head in the window titled
 * AngeDechuAction.INV_TITLE reads a player UUID stored on that item and passes it to
 * AngeDechuAction.choisirCible. Closing the window while the turn is running reopens it one tick
 * later. Both handlers look up the role's action through the game manager and do nothing unless
 * its tourActif flag is set, so the menu is only forced open while that turn is active.
 */
package ixvifen.betterWereWolf.listeners;

import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.AngeDechuAction;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

// ============================================================
//  ANGE DÉCHU
// ============================================================

/**
 * Listener pour le menu de l'Ange Déchu.
 */
public class AngeDechuListener implements Listener {

    private final BetterWereWolf plugin;

    public AngeDechuListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        // The menu is recognised only by its exact title, the INV_TITLE it is opened with.
        if (!(event.getWhoClicked() instanceof Player angeDechu)) return;
        if (!event.getView().getTitle().equals(AngeDechuAction.INV_TITLE)) return;

        // Cancelling before any other check stops every item in this window from being taken or
        // moved, even on empty slots or outside an active turn.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getItemMeta() == null) return;

        Role role = plugin.getGameManager().getRole("Ange Déchu");
        if (!(role.getAction() instanceof AngeDechuAction ada)) return;
        if (!ada.tourActif) return;

        // The cast expects every item with meta in this menu to be a player head. The target UUID
        // is read from its persistent data under the action's KEY_CIBLE_UUID, and items without
        // that entry are ignored.
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        String uuidStr = meta.getPersistentDataContainer().get(ada.KEY_CIBLE_UUID, PersistentDataType.STRING);
        if (uuidStr == null) return;

        UUID cibleUUID = UUID.fromString(uuidStr);
        // The window is closed before choisirCible runs. The close handler's delayed task re-reads
        // tourActif, so the menu only comes back if the turn is still active a tick later.
        angeDechu.closeInventory();
        ada.choisirCible(angeDechu, cibleUUID);
    }

    /**
     * Réouvre le menu automatiquement si l'Ange Déchu ferme l'inventaire sans choisir.
     * On utilise un délai de 1 tick pour que la fermeture soit terminée.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        if (!event.getView().getTitle().equals(AngeDechuAction.INV_TITLE)) return;

        Role role = plugin.getGameManager().getRole("Ange Déchu");
        if (!(role.getAction() instanceof AngeDechuAction ada)) return;
        if (!ada.tourActif) return;

        // The reopened menu goes to the player stored by getAngeDechuActif rather than the event's
        // player, and is skipped if that player is offline.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!ada.tourActif) return;
            UUID adUUID = ada.getAngeDechuActif();
            if (adUUID == null) return;
            Player ad = plugin.getServer().getPlayer(adUUID);
            if (ad == null || !ad.isOnline()) return;
            ada.ouvrirMenu(ad);
        }, 1L);
    }
}
