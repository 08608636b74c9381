/*
 * Handles the wild child's mentor menu. A click on a head in the window titled
 * EnfantSauvageAction.INV_TITLE reads the mentor's UUID from the item's persistent data under
 * KEY_MENTOR_UUID and passes it to choisirMentor. Closing the window while the turn is active
 * reopens it one tick later for the player returned by getEnfantActif. Both paths stop unless the
 * role's tourActif flag is set.
 */
package ixvifen.betterWereWolf.listeners;

import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public class EnfantSauvageListener implements Listener {

    private final BetterWereWolf plugin;

    public EnfantSauvageListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player enfant)) return;
        // Identified by the exact title text, the INV_TITLE that ouvrirMenu uses.
        if (!event.getView().getTitle().equals(EnfantSauvageAction.INV_TITLE)) return;

        // Cancelling first locks every slot of this window, including clicks made outside an
        // active turn.
        event.setCancelled(true);
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getItemMeta() == null) return;

        Role role = plugin.getGameManager().getRole("Enfant Sauvage");
        if (!(role.getAction() instanceof EnfantSauvageAction esa)) return;
        if (!esa.tourActif) return;

        // The pattern check skips items whose meta is not a SkullMeta, so non-head items in the
        // menu do nothing.
        if (!(item.getItemMeta() instanceof SkullMeta meta)) return;
        String uuidStr = meta.getPersistentDataContainer().get(esa.KEY_MENTOR_UUID, PersistentDataType.STRING);
        if (uuidStr == null) return;

        // UUID.fromString throws IllegalArgumentException if the stored text is not a valid UUID.
        UUID cibleUUID = UUID.fromString(uuidStr);
        // Closing fires the close handler. Its delayed task re-reads tourActif, so the menu only
        // reappears if choisirMentor leaves the turn active.
        enfant.closeInventory();
        esa.choisirMentor(enfant, cibleUUID);
    }

    // ====================== FERMETURE → RÉOUVERTURE ======================
    @EventHandler(priority = EventPriority.MONITOR)
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        if (!event.getView().getTitle().equals(EnfantSauvageAction.INV_TITLE)) return;

        Role role = plugin.getGameManager().getRole("Enfant Sauvage");
        if (!(role.getAction() instanceof EnfantSauvageAction esa)) return;
        if (!esa.tourActif) return;

        // Reopening waits one tick so the close can finish. The task then checks the turn flag,
        // the stored UUID and the player's online state before calling ouvrirMenu.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!esa.tourActif) return;

            UUID enfantUUID = esa.getEnfantActif();
            if (enfantUUID == null) return;

            Player actif = plugin.getServer().getPlayer(enfantUUID);
            if (actif == null || !actif.isOnline()) return;

            esa.ouvrirMenu(actif);
        }, 1L);
    }
}
