/*
 * Lets one player pair two living players as lovers, over at most two turns. executerTour stores
 * the waiting player, an emptied selection list and the turn callback in shared plugin state.
 * onCupidonClic fills the selection and forms the couple at the second valid pick, while a timeout
 * task ends the turn with no couple. formerCouple clears the waiting player, so a late timeout
 * does nothing.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Cupidon sélectionne 2 joueurs qui deviennent amoureux.
 * - Au plus 2 tours tant que le couple n'est pas formé
 * - Timeout = pas de couple, le jeu continue normalement
 */
public class CupidonAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Counts turns that asked for a choice; an empty player list ends the turn before this is
     * incremented.
     */
    private int toursJoues = 0;
    private BukkitTask timeoutTask = null;

    public CupidonAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {

        // Couple déjà formé
        if (plugin.getAmoureux1() != null && plugin.getAmoureux2() != null) {
            onTermine.run();
            return;
        }
        if (toursJoues >= 2) {
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.CUPIDON_TIMEOUT));
            onTermine.run();
            return;
        }

        if (joueurs == null || joueurs.isEmpty()) {
            onTermine.run();
            return;
        }

        Player cupidon = joueurs.get(0);
        toursJoues++;
        cupidon.sendMessage(plugin.getLang().t(Lang.CUPIDON_INSTRUCTIONS));
        cupidon.sendMessage(plugin.getLang().t(Lang.CUPIDON_SELECTIONNES, "nb", "0"));

        // Enregistrer l'état d'attente dans le plugin
        plugin.setCupidonEnAttente(cupidon);
        // Cleared so that picks from an earlier turn don't count toward this one.
        plugin.getCupidonChoix().clear();
        plugin.setCupidonOnTermine(onTermine);

        // Timeout : si Cupidon n'a pas choisi à temps, la partie reprend sans couple
        int duree = plugin.getGameManager().getDureeAction();
        timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timeoutTask = null;
            // A null waiting player means formerCouple already ran, so the callback must not run
            // again.
            if (plugin.getCupidonEnAttente() != null) {
                plugin.setCupidonEnAttente(null);
                cupidon.sendMessage(plugin.getLang().t(Lang.CUPIDON_TIMEOUT));
                Runnable cb = plugin.getCupidonOnTermine();
                plugin.setCupidonOnTermine(null);
                plugin.getCupidonChoix().clear();
                if (cb != null) cb.run();
            }
        }, duree * 20L);
    }

    /**
     * Appelé quand Cupidon clique sur un joueur pour le sélectionner.
     */
    public void onCupidonClic(Player cupidon, Player cible) {
        // A repeated pick or a dead or unknown player is rejected without being counted.
        List<UUID> choix = plugin.getCupidonChoix();

        if (choix.contains(cible.getUniqueId())) {
            cupidon.sendMessage(plugin.getLang().t(Lang.CUPIDON_DEJA_SELECTIONNE));
            return;
        }

        JoueurPartie jp = plugin.getGameManager().getJoueur(cible.getUniqueId());
        if (jp == null || !jp.estVivant()) {
            cupidon.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }

        choix.add(cible.getUniqueId());
        cupidon.sendMessage("§d💘 §e" + cible.getName() + "§d sélectionné(e). §7("
                + choix.size() + "/2)");

        // At the second pick the timeout is cancelled first. Picking A then B stores A as the
        // first lover and B as the second.
        if (choix.size() == 2) {
            if (timeoutTask != null) { timeoutTask.cancel(); timeoutTask = null; }
            formerCouple(cupidon, choix.get(0), choix.get(1));
        }
    }

    private void formerCouple(Player cupidon, UUID uuid1, UUID uuid2) {
        plugin.setAmoureux1(uuid1);
        plugin.setAmoureux2(uuid2);
        plugin.setCupidonEnAttente(null);

        // Offline lovers get no messages and show as "?" to the others. Each lover is told the
        // other's role.
        Player p1 = Bukkit.getPlayer(uuid1);
        Player p2 = Bukkit.getPlayer(uuid2);
        JoueurPartie jp1 = plugin.getGameManager().getJoueur(uuid1);
        JoueurPartie jp2 = plugin.getGameManager().getJoueur(uuid2);
        String role1 = getNomRole(jp1);
        String role2 = getNomRole(jp2);

        if (p1 != null) {
            p1.sendMessage("§d💘 Vous êtes tombé(e) amoureux(se) de §l" + (p2 != null ? p2.getName() : "?") + "§r§d !");
            p1.sendMessage("§7Son rôle : §e" + role2);
            p1.sendMessage(plugin.getLang().t(Lang.CUPIDON_AMOUREUX_MORT));
        }
        if (p2 != null) {
            p2.sendMessage("§d💘 Vous êtes tombé(e) amoureux(se) de §l" + (p1 != null ? p1.getName() : "?") + "§r§d !");
            p2.sendMessage("§7Son rôle : §e" + role1);
            p2.sendMessage(plugin.getLang().t(Lang.CUPIDON_AMOUREUX_MORT));
        }
        cupidon.sendMessage("§d💘 Le couple est formé : §l" + (p1 != null ? p1.getName() : "?") + "§r§d & §l" + (p2 != null ? p2.getName() : "?") + "§r§d !");

        Runnable callback = plugin.getCupidonOnTermine();
        plugin.setCupidonOnTermine(null);
        plugin.getCupidonChoix().clear();
        if (callback != null) callback.run();
    }

    /**
     * Returns "?" when the player or their role is unknown to the game manager.
     */
    private String getNomRole(JoueurPartie jp) {
        if (jp == null) return "?";
        Role role = plugin.getGameManager().getRole(jp.getRole());
        return role != null ? role.getNom() : "?";
    }

    /**
     * Resets only the counter and timer; the waiting player, selections and callback stored in the
     * plugin are left as they are.
     */
    public void reset() {
        toursJoues = 0;
        if (timeoutTask != null) { timeoutTask.cancel(); timeoutTask = null; }
    }
}
