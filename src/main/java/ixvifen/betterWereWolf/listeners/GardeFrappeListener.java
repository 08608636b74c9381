/*
 * Handles the guard's protection click. A left click by the plugin's active guard chooses the
 * player looked at within 25 blocks, or the guard himself when nobody is in sight. Both are passed
 * to GardeAction.onGardeClic, but only if the target is a living game player.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.RoleRegistry;
import ixvifen.betterWereWolf.roles.actions.GardeAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Écoute le clic gauche du Garde et le délègue à GardeAction.
 */
public class GardeFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public GardeFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onGardeClic(PlayerInteractEvent e) {
        Player garde = e.getPlayer();
        if (!garde.equals(plugin.getGardeActif())) return;
        // Both LEFT_CLICK_AIR and LEFT_CLICK_BLOCK pass this test, while right clicks are ignored.
        if (!e.getAction().toString().contains("LEFT")) return;

        Player cible = TargetingUtils.getTargetedPlayer(garde, 25.0);
        if (cible == null) {
            // Se protéger soi-même si personne visé
            cible = garde;
        }

        // Because of the self fallback, this check also applies to the guard when he aims at
        // nobody.
        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            garde.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            return;
        }

        // The action is fetched from RoleRegistry. A missing role or an action of another type
        // drops the click without any message.
        Role role = RoleRegistry.get("Garde");
        if (role == null || !(role.getAction() instanceof GardeAction action)) return;

        action.onGardeClic(garde, cible);
    }
}
