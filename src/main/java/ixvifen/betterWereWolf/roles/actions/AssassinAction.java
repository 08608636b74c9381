package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

/**
 * Logique de l'Assassin.
 * Pendant son tour, il a {@code getGameManager().getDureeAction()} secondes
 * pour frapper un joueur ciblé. Si le temps expire, le tour est perdu.
 * Il ne peut pas se cibler lui-même.
 */
public class AssassinAction implements RoleAction {

    private final BetterWereWolf plugin;

    /** L'Assassin dont le tour est actif, ou null. */
    private Player assassinActif = null;
    /** Callback à appeler quand l'action est terminée. */
    private Runnable onTermineCallback = null;
    /** Timer de la durée d'action. */
    private BukkitTask timerTask = null;

    /** true pendant que l'Assassin peut frapper. */
    public boolean tourActif = false;

    public AssassinAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    /**
     * Active le tour de l'Assassin et démarre son timer.
     */
    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        if (joueurs.isEmpty()) { onTermine.run(); return; }

        Player assassin = joueurs.get(0);
        this.assassinActif    = assassin;
        this.onTermineCallback = onTermine;
        this.tourActif        = true;

        // Enlever l'aveuglement de la nuit
        assassin.removePotionEffect(PotionEffectType.BLINDNESS);
        plugin.setAssassinActif(assassin);

        int duree = plugin.getGameManager().getDureeAction();
        assassin.sendMessage(plugin.getLang().t(Lang.ASSASSIN_INSTRUCTIONS, "duree", String.valueOf(duree)));

        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The timer does nothing if a strike already ended the turn.
            if (!tourActif) return;
            terminerTour();
        }, duree * 20L);
    }

    /**
     * L'Assassin a frappé {@code cible}.
     * Vérifie qu'il n'a pas frappé lui-même, puis tue la cible.
     *
     * @param cible   Le joueur victime potentiel (doit être vivant et ≠ assassin).
     */
    public void onFrappe(Player cible) {
        if (!tourActif) return;
        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cible);
        // A dead or unknown target is refused and the turn stays open until the timeout.
        if (jpCible == null || !jpCible.estVivant()) {
            if (assassinActif != null)
                assassinActif.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }
        // Interdit de se cibler soi-même
        if (assassinActif != null && cible.equals(assassinActif)) {
            assassinActif.sendMessage(plugin.getLang().t(Lang.FLUTE_SOI_MEME));
            return;
        }
        // The death is only recorded in the game manager here; it is not applied right away.
        plugin.getGameManager().ajouterMort(cible.getUniqueId());
        if (assassinActif != null)
            assassinActif.sendMessage(plugin.getLang().t(Lang.ASSASSIN_CIBLE_OK, "cible", cible.getName()));
        terminerTour();
    }

    private void terminerTour() {
        this.tourActif = false;
        plugin.setAssassinActif(null);
        // Cancels the timer so a strike cannot also be followed by a timeout.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        // Remet l'aveuglement nuit à l'assassin s'il est encore en ligne
        if (assassinActif != null && assassinActif.isOnline()) {
            assassinActif.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }
        assassinActif = null;
        // The callback is cleared before it runs so it fires only once per turn.
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    /** Réinitialise pour une nouvelle partie. */
    public void reset() {
        this.tourActif        = false;
        this.assassinActif    = null;
        this.onTermineCallback = null;
        // Cancels a pending timer so it cannot end a turn in the next game.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }
}
