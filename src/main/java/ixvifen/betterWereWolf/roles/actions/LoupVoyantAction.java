package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.RoleRegistry;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Action nocturne du Loup Voyant.
 *
 * Modes disponibles :
 *   [1] VOIR UN ROLE : passe en mode "clic → voir le rôle" pour ce tour uniquement.
 *       Si la cible est vivante, son rôle est affiché.
 *   [2] VOTER : vote avec la meute.
 */
public class LoupVoyantAction implements RoleAction {

    private final BetterWereWolf plugin;
    private Runnable onTermine;
    private BukkitTask timerTask;
    private Player loupVoyant;

    public LoupVoyantAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        this.onTermine = onTermine;
        // The spy flag is cleared before the empty-list exit, so an earlier night's spy never
        // carries over.
        plugin.setLoupVoyantAEspionne(false);

        if (joueurs.isEmpty()) { onTermine.run(); return; }

        loupVoyant = joueurs.get(0);
        plugin.setActiveLoupVoyantAction(this);
        plugin.setLoupVoyantActif(loupVoyant);
        plugin.setLoupVoyantEnModeVoir(false);

        int duree = plugin.getGameManager().getDureeAction();
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_TITRE));
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_CHOIX_VOIR));
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_CHOIX_VOTER));
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_TIMEOUT_INFO, "duree", String.valueOf(duree)));
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_TITRE));

        // Timeout : si aucun choix fait, terminer le tour
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_TIMEOUT));
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    /** Le loup choisit de voir un rôle → active le mode clic pour ce tour */
    public void choisirVoir() {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }

        int duree = plugin.getGameManager().getDureeAction();
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_INSTRUCTIONS, "duree", String.valueOf(duree)));
        plugin.setLoupVoyantEnModeVoir(true);

        // S'assurer que le clic est autorisé
        plugin.getLoupsPouvaientFrapper().add(loupVoyant);

        // A second full action duration starts here; picking "see" restarts the timer rather than
        // carrying on the first one.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_TIMEOUT));
            plugin.getLoupsPouvaientFrapper().remove(loupVoyant);
            plugin.setLoupVoyantAEspionne(false);
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    /** Le loup choisit de voter avec la meute */
    public void choisirVoter() {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_VOTE_MEUTE));
        plugin.setLoupVoyantAEspionne(false);
        nettoyer();
        finirTour();
    }

    /**
     * Appelé quand le loup voyant clique un joueur en mode voir.
     * Affiche le rôle de la cible si elle est vivante.
     */
    public void onFrappe(Player cible) {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        plugin.getLoupsPouvaientFrapper().remove(loupVoyant);
        plugin.setLoupVoyantEnModeVoir(false);

        if (cible.equals(loupVoyant)) {
            loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_SOI_MEME));
            // Remettre en mode voir pour ne pas perdre le tour
            choisirVoir();
            return;
        }

        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            loupVoyant.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            choisirVoir(); // Permet de rechoisir
            return;
        }

        String roleNom = jp.getRole() != null ? RoleRegistry.getNomTraduit(jp.getRole()) : "Inconnu";
        loupVoyant.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_RESULTAT,
                "cible", cible.getName(), "role", roleNom));

        // Set only once a role is actually shown, so the pack vote then leaves this player out.
        plugin.setLoupVoyantAEspionne(true);
        nettoyer();
        finirTour();
    }

    private void nettoyer() {
        plugin.setActiveLoupVoyantAction(null);
        plugin.setLoupVoyantActif(null);
        plugin.setLoupVoyantEnModeVoir(false);
    }

    private void finirTour() {
        // The callback is cleared before it runs so that the turn ends only once.
        Runnable cb = onTermine;
        onTermine = null;
        if (cb != null) cb.run();
    }

    /** Réinitialise l'état d'espionnage et la capacité de frappe */
    public void resetPouvoir() {
        plugin.setLoupVoyantAEspionne(false);
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        if (loupVoyant != null) plugin.getLoupsPouvaientFrapper().remove(loupVoyant);
        nettoyer();
    }
}
