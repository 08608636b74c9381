/*
 * Handles clicks in the Loup Blanc's victim menu, only for the player the plugin holds as the
 * active Loup Blanc and only in the view with this exact title. A barrier passes a null target,
 * meaning no kill, to LoupBlancAction.onChoix. A player head passes its owner's UUID once
 * GameManager confirms that player is alive.
 */
package ixvifen.betterWereWolf.listeners;

import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.LoupBlancAction;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.meta.SkullMeta;

public class LoupBlancMenuListener implements Listener {

    private final BetterWereWolf plugin;

    public LoupBlancMenuListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player loupBlanc)) return;
        if (!loupBlanc.equals(plugin.getLoupBlancActif())) return;
        if (!e.getView().getTitle().equals("§f🐺 Choisir un loup à éliminer")) return;

        // Cancelled before item checks, so nothing can be taken from the menu even if the click is
        // ignored.
        e.setCancelled(true);

        if (e.getCurrentItem() == null) return;

        // The action is reached through the role registered as "Loup Blanc"; if it is missing or
        // has another action type, the click does nothing.
        Role role = RoleRegistry.get("Loup Blanc");
        if (role == null || !(role.getAction() instanceof LoupBlancAction action)) return;

        // Choix "Ne tuer personne"
        if (e.getCurrentItem().getType() == Material.BARRIER) {
            action.onChoix(loupBlanc, null);
            return;
        }

        // Sélection d'un joueur
        if (e.getCurrentItem().getType() == Material.PLAYER_HEAD) {
            if (!(e.getCurrentItem().getItemMeta() instanceof SkullMeta meta)) return;
            if (meta.getOwningPlayer() == null) return;

            UUID cibleUUID = meta.getOwningPlayer().getUniqueId();
            JoueurPartie jp = plugin.getGameManager().getJoueur(cibleUUID);

            // An unknown or dead target only gets a message; no choice is recorded, so the Loup
            // Blanc can pick again.
            if (jp == null || !jp.estVivant()) {
                loupBlanc.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
                return;
            }

            action.onChoix(loupBlanc, cibleUUID);
        }
    }
}
