package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Gère le pouvoir du Corbeau.
 *
 * Chaque nuit : le Corbeau peut désigner un joueur vivant qui recevra
 * 2 votes d'office au prochain vote de village.
 */
public class CorbeauAction implements RoleAction {

    private final BetterWereWolf plugin;
    private Runnable onTermine;
    private BukkitTask timerTask;
    private Player corbeau;

    public CorbeauAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * The callback is stored before the empty check, so an empty list still ends the turn right
     * away.
     */
    @Override
    public void executerTour(List<Player> corbeaux, Runnable onTermine) {
        this.onTermine = onTermine;

        if (corbeaux.isEmpty()) {
            onTermine.run();
            return;
        }

        corbeau = corbeaux.get(0);
        int duree = plugin.getGameManager().getDureeAction();

        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_TITRE));
        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_INSTRUCTIONS));
        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_PASSER));
        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_DUREE,
                "duree", String.valueOf(duree)));
        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_TITRE));

        // Autoriser le Corbeau à frapper pour désigner sa cible
        plugin.getLoupsPouvaientFrapper().add(corbeau);

        plugin.setActiveCorbeauAction(this);
        plugin.setCorbeauActif(corbeau);
        plugin.setCorbeauEnModeDesignation(true);

        // Timeout : le tour se termine sans désignation
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timerTask = null;
            corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_TIMEOUT));
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    /**
     * Appelé quand le Corbeau frappe un joueur.
     * Le joueur désigné recevra 2 votes pendant le prochain vote de village.
     * Ne peut pas se frapper soi-même.
     */
    public void onFrappe(Player cible) {
        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            corbeau.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            return;
        }

        if (cible.equals(corbeau)) {
            corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_SOI_MEME));
            return;
        }

        // The timer is cancelled before ending the turn, so it cannot run the end of the turn a
        // second time.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        plugin.setCorbeauCible(cible.getUniqueId());
        corbeau.sendMessage("§8🪶 §7Vous avez désigné §c§l" + cible.getName()
                + "§r§7. Il recevra §c2 votes§7 d'office demain matin.");

        // 1 seul coup — le mode se ferme immédiatement
        nettoyer();
        finirTour();
    }

    /**
     * Appelé quand le Corbeau passe sa nuit.
     */
    public void passer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        corbeau.sendMessage(plugin.getLang().t(Lang.CORBEAU_RIEN));
        nettoyer();
        finirTour();
    }

    private void nettoyer() {
        plugin.getLoupsPouvaientFrapper().remove(corbeau);
        plugin.setActiveCorbeauAction(null);
        plugin.setCorbeauActif(null);
        plugin.setCorbeauEnModeDesignation(false);
    }

    /**
     * The callback is cleared before it runs, so a second call does nothing.
     */
    private void finirTour() {
        Runnable cb = onTermine;
        onTermine = null;
        if (cb != null) cb.run();
    }

    /**
     * Cancels any timer, clears the designation state and drops the chosen target between games.
     */
    public void resetPouvoir() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        nettoyer();
        plugin.setCorbeauCible(null);
    }
}
