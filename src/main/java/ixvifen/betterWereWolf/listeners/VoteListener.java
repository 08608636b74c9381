package ixvifen.betterWereWolf.listeners;

/**
 * Listener pour les votes des joueurs.
 * Cible d'abord le joueur visé (getTargetedPlayer), puis enregistre le vote.
 * En phase EGALITE_MAIRE, seuls les candidats (et l'ancien maire désignant) peuvent voter.
 */
public class VoteListener implements org.bukkit.event.Listener {

    private final ixvifen.betterWereWolf.BetterWereWolf plugin;

    public VoteListener(ixvifen.betterWereWolf.BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @org.bukkit.event.EventHandler
    public void onPunch(org.bukkit.event.player.PlayerInteractEvent e) {
        if (!e.getAction().toString().contains("LEFT")) return;

        ixvifen.betterWereWolf.managers.VoteManager vm = plugin.getVoteManager();
        if (!vm.isActif()) return;

        org.bukkit.entity.Player votant = e.getPlayer();
        
        // L'ancien maire désignant peut toujours voter, sans autre condition
        boolean estAncienMaire = votant.getUniqueId().equals(vm.getAncienMaireDesignant());
        if (!estAncienMaire) {
            // Le votant doit être vivant
            ixvifen.betterWereWolf.models.JoueurPartie jpVotant =
                    plugin.getGameManager().getJoueur(votant);
            if (jpVotant == null || !jpVotant.estVivant()) return;

            // En phase ÉGALITÉ : seuls les candidats peuvent voter
            if (vm.getPhaseVote() == ixvifen.betterWereWolf.managers.VoteManager.Phase.EGALITE_MAIRE) {
                if (!vm.isMaireActif(votant)) return;
            }
        }

        // ── Détermination de la cible ──
        org.bukkit.entity.Player cible;

        // During EGALITE_MAIRE there is a fallback to the nearest player within 8 blocks, and the
        // vote is dropped if none is found.
        if (vm.getPhaseVote() == ixvifen.betterWereWolf.managers.VoteManager.Phase.EGALITE_MAIRE) {
            cible = ixvifen.betterWereWolf.utils.TargetingUtils.getTargetedPlayer(votant, 25.0);
            if (cible == null) {
                // Si rien n'est ciblé, on prend le joueur le plus proche
                cible = vm.getJoueurLePlusProche(votant, 8.0); // 8.0 blocs de rayon
            }

            if (cible == null) {
                votant.sendMessage(plugin.getLang().t(
                        ixvifen.betterWereWolf.lang.Lang.GENERIC_NO_TARGET));
                return;
            }
        } else {
            // Cibler le joueur devant soi
            cible = ixvifen.betterWereWolf.utils.TargetingUtils.getTargetedPlayer(votant, 25.0);
            // In any other phase, missing the line of sight means a vote for oneself, so every
            // click in an active vote records a vote.
            if (cible == null) cible = votant; // sinon vote pour soi-même
        }

        vm.enregistrerVote(votant, cible);
    }
}
