/*
 * Reveals a target's role to the active Voyante alone when she left-clicks. The clicker must match
 * the plugin's active Voyante, and the target is the player in sight within 25 blocks. The
 * translated role name is sent only to her before her action ends.
 */
package ixvifen.betterWereWolf.listeners;

/**
 * Listener pour la Voyante : frappe du poing sur un joueur
 * pour découvrir son rôle (vision personnelle, sans broadcast).
 */
public class VoyanteFrappeListener implements org.bukkit.event.Listener {

    private final ixvifen.betterWereWolf.BetterWereWolf plugin;

    public VoyanteFrappeListener(ixvifen.betterWereWolf.BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @org.bukkit.event.EventHandler
    public void onVoyantePunch(org.bukkit.event.player.PlayerInteractEvent e) {
        org.bukkit.entity.Player voyante = e.getPlayer();
        if (!voyante.equals(plugin.getVoyanteActive())) return;
        if (!e.getAction().toString().contains("LEFT")) return;

        org.bukkit.entity.Player cible =
                ixvifen.betterWereWolf.utils.TargetingUtils.getTargetedPlayer(voyante, 25.0);

        if (cible == null) {
            voyante.sendMessage(plugin.getLang().t(
                    ixvifen.betterWereWolf.lang.Lang.GENERIC_NO_TARGET));
            return;
        }

        ixvifen.betterWereWolf.models.JoueurPartie jp =
                plugin.getGameManager().getJoueur(cible);
        // A missing or dead target returns before terminer, as does having no target at all, so
        // her turn stays open and she can aim again.
        if (jp == null || !jp.estVivant()) {
            voyante.sendMessage(plugin.getLang().t(
                    ixvifen.betterWereWolf.lang.Lang.GENERIC_ALREADY_DEAD));
            return;
        }

        // Révéler UNIQUEMENT à la Voyante (pas de broadcast)
        voyante.sendMessage(plugin.getLang().t(
                ixvifen.betterWereWolf.lang.Lang.VOYANTE_RESULTAT,
                "cible", cible.getName(),
                "role", ixvifen.betterWereWolf.roles.RoleRegistry.getNomTraduit(jp.getRole())
        ));

        ixvifen.betterWereWolf.roles.actions.VoyanteAction action =
                plugin.getVoyanteActionActive();
        // The role is revealed even when no VoyanteAction is registered; in that case only the
        // call that ends the turn is skipped.
        if (action != null) action.terminer();
    }
}
