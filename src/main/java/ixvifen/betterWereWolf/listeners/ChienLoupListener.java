/*
 * Handles the wolf-dog's camp menu, which is recognised by comparing the open inventory with the
 * action's stored menuOuvert instance rather than by its title. Red wool calls choisirCamp with
 * true and lime wool calls it with false. Closing the menu while the turn is active reopens it one
 * tick later for the player stored in the action.
 */
package ixvifen.betterWereWolf.listeners;

import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.ChienLoupAction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;

public class ChienLoupListener implements Listener {

    private final BetterWereWolf plugin;

    public ChienLoupListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player chien)) return;

        Role role = plugin.getGameManager().getRole("Chien-Loup");
        if (role == null || !(role.getAction() instanceof ChienLoupAction cla)) return;

        if (!cla.tourActif || cla.menuOuvert == null) return;
        // event.getInventory is the view's top inventory, so this matches whenever the menu is
        // open, whichever half was clicked.
        if (!event.getInventory().equals(cla.menuOuvert)) return;

        // Cancelling before the clicked-inventory check also freezes the player's own inventory
        // while the menu is open; only clicks inside the menu go further.
        event.setCancelled(true);
        if (event.getClickedInventory() == null) return;
        if (!event.getClickedInventory().equals(cla.menuOuvert)) return;

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR) return;

        // Only two materials act: RED_WOOL passes true and LIME_WOOL passes false. Any other item
        // is ignored.
        if (item.getType() == Material.RED_WOOL) {
            chien.closeInventory();
            cla.choisirCamp(chien, true);
        } else if (item.getType() == Material.LIME_WOOL) {
            chien.closeInventory();
            cla.choisirCamp(chien, false);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Role role = plugin.getGameManager().getRole("Chien-Loup");
        if (role == null || !(role.getAction() instanceof ChienLoupAction cla)) return;
        if (!cla.tourActif) return;
        // When menuOuvert is null, equals returns false and nothing is reopened.
        if (!event.getInventory().equals(cla.menuOuvert)) return;

        // tourActif is checked again inside the task because the choice made in the meantime may
        // end the turn.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!cla.tourActif) return;
            UUID uuid = cla.getChienUUID();
            if (uuid == null) return;
            Player c = plugin.getServer().getPlayer(uuid);
            if (c == null || !c.isOnline()) return;
            cla.ouvrirMenu(c);
        }, 1L);
    }
}
