package ixvifen.betterWereWolf.listeners;

/**
 * Listener pour la Sorcière : frappe du poing
 * sur le joueur ciblé pour le tuer avec le poison.
 * Le joueur tué devient invisible.
 */
public class SorciereTuerListener implements org.bukkit.event.Listener {

    private final ixvifen.betterWereWolf.BetterWereWolf plugin;

    public SorciereTuerListener(ixvifen.betterWereWolf.BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @org.bukkit.event.EventHandler
    public void onSorcierePunch(org.bukkit.event.player.PlayerInteractEvent e) {
        org.bukkit.entity.Player sorciere = e.getPlayer();
        // On vérifie que c'est la Sorcière en attente de tuer
        if (!sorciere.equals(plugin.getSorciereEnAttenteDeTuer())) return;
        if (!e.getAction().toString().contains("LEFT")) return;

        org.bukkit.entity.Player cible =
                ixvifen.betterWereWolf.utils.TargetingUtils.getTargetedPlayer(sorciere, 25.0);
        if (cible == null) {
            sorciere.sendMessage(plugin.getLang().t(
                    ixvifen.betterWereWolf.lang.Lang.GENERIC_NO_TARGET));
            return;
        }

        ixvifen.betterWereWolf.models.JoueurPartie cibleJP =
                plugin.getGameManager().getJoueur(cible);
        // Dead or non-game targets are ignored silently, and the Sorcière stays waiting for a
        // kill.
        if (cibleJP == null || !cibleJP.estVivant()) return;

        // Enregistrer l'UUID de la cible empoisonnée
        if (plugin.getActiveSorciereAction() != null) {
            plugin.getActiveSorciereAction().setCiblePoison(cible.getUniqueId());
        }

        // Mettre à jour l'état immédiatement
        // The Garde's protection does not stop the poison, so it is lifted for the dawn report.
        if (cible.getUniqueId().equals(plugin.getGardeProtege())) plugin.setGardeProtege(null);
        plugin.getGameManager().ajouterMort(cible.getUniqueId());
        cibleJP.tuer();

        cible.sendMessage(plugin.getLang().t(
                ixvifen.betterWereWolf.lang.Lang.SORCIERE_VICTIME));
        rendreInvisible(cible);

        // Vérifier l'état de l'Enfant Sauvage
        ixvifen.betterWereWolf.roles.actions.EnfantSauvageAction.verifierGlobalement(plugin);

        // These calls have no null guard, unlike the setCiblePoison call above.
        plugin.getActiveSorciereAction().utiliserPotionMort();
        plugin.getActiveSorciereAction().terminerTour();
    }

    private void rendreInvisible(org.bukkit.entity.Player joueur) {
        for (org.bukkit.entity.Player p : org.bukkit.Bukkit.getOnlinePlayers()) {
            // Hides the victim from every other online player; players who join later are not
            // covered by this loop.
            if (!p.equals(joueur)) p.hidePlayer(plugin, joueur);
        }
        joueur.addPotionEffect(new org.bukkit.potion.PotionEffect(
                org.bukkit.potion.PotionEffectType.INVISIBILITY,
                Integer.MAX_VALUE, 1, false, false));
    }
}
