/*
 * Handles the dictator's choice menu, which is recognised by its INV_TITLE. Gray concrete calls
 * choisirRienFaire and a golden sword calls choisirPrendrePouvoir, each only while the action's
 * tourActif flag is set. Closing the menu during the turn reopens it one tick later for the
 * action's stored dictator through ouvrirMenuChoix.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.DictateurAction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Écoute le menu de choix du Dictateur.
 */
public class DictateurMenuListener implements Listener {

    private final BetterWereWolf plugin;

    public DictateurMenuListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMenuClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player dictateur)) return;
        // Matches on the exact title, the INV_TITLE the menu is built with.
        if (!e.getView().getTitle().equals(DictateurAction.INV_TITLE)) return;
        // Cancelling comes before the null check, so no slot in this menu, empty or not, can be
        // changed.
        e.setCancelled(true);
        if (e.getCurrentItem() == null) return;

        Role role = plugin.getGameManager().getRole("Dictateur");
        if (role == null) return;
        if (!(role.getAction() instanceof DictateurAction da)) return;
        if (!da.tourActif) return;

        Material mat = e.getCurrentItem().getType();

        // Only these two materials trigger a choice. This listener does not close the inventory
        // itself before calling either method.
        if (mat == Material.GRAY_CONCRETE) {
            da.choisirRienFaire(dictateur);
        } else if (mat == Material.GOLDEN_SWORD) {
            da.choisirPrendrePouvoir(dictateur);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMenuClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof Player)) return;
        if (!e.getView().getTitle().equals(DictateurAction.INV_TITLE)) return;

        Role role = plugin.getGameManager().getRole("Dictateur");
        if (role == null) return;
        if (!(role.getAction() instanceof DictateurAction da)) return;
        if (!da.tourActif) return;

        // The player comes from getDictateurActif and must still be online. tourActif is read
        // again because the choice may end the turn within the tick.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!da.tourActif) return;
            Player actif = da.getDictateurActif();
            if (actif == null || !actif.isOnline()) return;
            da.ouvrirMenuChoix(actif);
        }, 1L);
    }
}
