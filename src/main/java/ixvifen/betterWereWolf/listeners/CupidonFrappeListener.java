/*
 * Handles Cupid's picking clicks. A left click by the player the plugin marks as waiting selects
 * the player looked at within 25 blocks, or Cupid himself when nobody is in sight. The pair is
 * then handed to CupidonAction.onCupidonClic. Targets who are dead or unknown to the game are
 * refused with the already-dead message.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.CupidonAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Écoute le clic gauche de Cupidon et le délègue à CupidonAction.
 */
public class CupidonFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public CupidonFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onCupidonClic(PlayerInteractEvent e) {
        Player cupidon = e.getPlayer();
        if (!cupidon.equals(plugin.getCupidonEnAttente())) return;
        if (!e.getAction().toString().contains("LEFT")) return;

        Player cible = TargetingUtils.getTargetedPlayer(cupidon, 25.0);
        if (cible == null) {
            // Personne visé : Cupidon se cible lui-même
            cible = cupidon;
        }

        // Because of the self-target fallback, this check also covers Cupid himself when he aims
        // at nothing.
        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            cupidon.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            return;
        }

        // The action comes from RoleRegistry rather than the game manager. If the role is missing
        // or its action has another type, the click is dropped silently.
        Role role = RoleRegistry.get("Cupidon");
        if (role == null || !(role.getAction() instanceof CupidonAction action)) return;

        action.onCupidonClic(cupidon, cible);
    }
}
