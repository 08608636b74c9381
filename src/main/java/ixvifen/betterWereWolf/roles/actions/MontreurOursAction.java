package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Montreur d'Ours — passif.
 *
 * Chaque matin : si au moins un voisin direct du Montreur (dans l'ordre
 * alphabétique des joueurs vivants) est un loup (vivant), le bot diffuse un
 * grognement. Les loups morts ne déclenchent PAS l'ours.
 *
 * Si le Montreur est infecté, l'ours grogne chaque matin, peu importe les
 * voisins.
 */
public class MontreurOursAction implements RoleAction {

    private final BetterWereWolf plugin;
    private boolean estInfecte = false;

    public MontreurOursAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        // Passif : pas d'action de nuit.
        onTermine.run();
    }

    /**
     * Vérifie à l'aube si l'ours doit grogner.
     */
    public void verifierMatin() {
        List<Player> montreurs = plugin.getGameManager().getJoueursAvecRole("Montreur d'Ours");
        if (montreurs.isEmpty()) return;
        // Only the first Montreur d'Ours is checked, and his stored infection state is never tied
        // to a particular player.
        Player montreur = montreurs.get(0);

        JoueurPartie jpMontreur = plugin.getGameManager().getJoueur(montreur);
        if (jpMontreur == null || !jpMontreur.estVivant()) return;

        // Once infected, he grunts every morning while alive, whatever the neighbours.
        if (estInfecte) {
            diffuserGrognement();
            return;
        }

        if (aVoisinLoup(jpMontreur)) {
            diffuserGrognement();
        }
    }

    /**
     * Vérifie si l'un des deux voisins directs du Montreur (ordre alphabétique
     * des joueurs vivants) est un loup vivant. Les morts sont ignorés.
     */
    private boolean aVoisinLoup(JoueurPartie jpMontreur) {
        List<JoueurPartie> vivants = new ArrayList<>(plugin.getGameManager().getJoueursVivants());
        // Sorting by name turns the living players into a circle where the first and last are
        // neighbours.
        vivants.sort(Comparator.comparing(JoueurPartie::getNom));

        int idx = -1;
        for (int i = 0; i < vivants.size(); i++) {
            if (vivants.get(i).getUuid().equals(jpMontreur.getUuid())) {
                idx = i;
                break;
            }
        }
        if (idx == -1) return false;

        int n = vivants.size();
        // Modulo wraps the ends: with 5 living players and index 0, the left neighbour is index 4.
        // With only the Montreur alive, both neighbours are himself, and he counts only if he is
        // in the wolf camp.
        JoueurPartie voisinGauche = vivants.get((idx - 1 + n) % n);
        JoueurPartie voisinDroite = vivants.get((idx + 1) % n);

        return estLoup(voisinGauche) || estLoup(voisinDroite);
    }

    private boolean estLoup(JoueurPartie jp) {
        Role role = plugin.getGameManager().getRole(jp.getRole());
        // Any role in the wolf camp counts, not only the Loup-Garou role name.
        return role != null && role.getCamp() == Role.Camp.LOUP;
    }

    private void diffuserGrognement() {
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.MONTREUR_SEPARATEUR));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.MONTREUR_OURS_GROGNE));
        // The grunt line is sent twice on purpose, which makes it stand out from the separators
        // around it.
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.MONTREUR_OURS_GROGNE));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.MONTREUR_LOUP_PROCHE));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.MONTREUR_SEPARATEUR));
    }

    /** Le Montreur est infecté : l'ours grogne dorénavant chaque matin. */
    public void infecter() {
        estInfecte = true;
    }

    public boolean isInfecte() {
        return estInfecte;
    }

    /** Réinitialise l'état d'infection. */
    public void reset() {
        estInfecte = false;
    }
}
