/*
 * Tracks the flute player's charmed players and runs his night turn, during which he can see and
 * charm up to two distinct living players by hitting them. The turn ends when both charms are
 * spent or the timer fires. terminerTour then restores blindness and runs the stored callback. The
 * charmed set persists across nights until the flute player dies or reset is called.
 * verifierVictoire reports a win once every living player except the flute player is charmed.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;

public class JoueurDeFluteAction implements RoleAction {

    private final BetterWereWolf plugin;

    /**
     * A set, so each player is counted once however often they are hit.
     */
    private final Set<UUID> envouteUUIDs = new HashSet<>();

    /**
     * Guards onFrappe and the timer; false outside the turn.
     */
    public boolean tourActif = false;
    private Player joueurActif = null;
    /**
     * Charms left this turn; set back to 2 each night.
     */
    private int frappesRestantes = 2;
    private Runnable onTermineCallback = null;
    private BukkitTask timerTask = null;

    public JoueurDeFluteAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        if (joueurs.isEmpty()) { onTermine.run(); return; }

        Player flutiste = joueurs.get(0);

        joueurActif = flutiste;
        onTermineCallback = onTermine;
        tourActif = true;
        frappesRestantes = 2;

        // Le joueur de flûte voit pendant son tour
        flutiste.removePotionEffect(PotionEffectType.BLINDNESS);

        plugin.setJoueurDeFluteActif(flutiste);

        int duree = plugin.getGameManager().getDureeAction();
        flutiste.sendMessage(plugin.getLang().t(Lang.FLUTE_INSTRUCTIONS, "duree", String.valueOf(duree)));

        // The check keeps the timer from ending a turn that already finished with the second
        // charm.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!tourActif) return;
            terminerTour();
        }, duree * 20L);
    }

    public void onFrappe(Player cible) {
        if (!tourActif) return;

        JoueurPartie jpCible = plugin.getGameManager().getJoueur(cible);
        if (jpCible == null || !jpCible.estVivant()) {
            if (joueurActif != null)
                joueurActif.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }

        // Self-hits and already-charmed targets are refused without spending a charm.
        if (cible.equals(joueurActif)) {
            joueurActif.sendMessage(plugin.getLang().t(Lang.FLUTE_SOI_MEME));
            return;
        }

        if (envouteUUIDs.contains(cible.getUniqueId())) {
            joueurActif.sendMessage(plugin.getLang().t(Lang.FLUTE_DEJA_ENVOUTE, "cible", cible.getName()));
            return;
        }

        envouteUUIDs.add(cible.getUniqueId());
        // For example, the first charm drops 2 to 1 and the turn continues; the second reaches 0
        // and ends it.
        frappesRestantes--;

        joueurActif.sendMessage(plugin.getLang().t(Lang.FLUTE_ENVOUTE,
                "cible", cible.getName(), "reste", String.valueOf(frappesRestantes)));

        if (frappesRestantes <= 0) {
            terminerTour();
        }
    }

    private void terminerTour() {
        tourActif = false;
        plugin.setJoueurDeFluteActif(null);

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        // Rétablir la cécité
        if (joueurActif != null && joueurActif.isOnline()) {
            // A duration of Integer.MAX_VALUE ticks keeps blindness on indefinitely, at amplifier
            // 1 with particles hidden.
            joueurActif.addPotionEffect(new PotionEffect(
                    PotionEffectType.BLINDNESS, Integer.MAX_VALUE, 1, false, false));
        }

        joueurActif = null;

        // Cleared before it runs, so the callback fires at most once.
        Runnable cb = onTermineCallback;
        onTermineCallback = null;
        if (cb != null) cb.run();
    }

    public void envoyerMessagesEnvoutes() {
        // Nothing is sent unless someone holds the role; dead or offline charmed players are
        // skipped.
        List<Player> flutistes = plugin.getGameManager().getJoueursAvecRole("Joueur de Flûte");
        if (flutistes.isEmpty()) return;

        for (UUID uuid : envouteUUIDs) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && p.isOnline()) {
                JoueurPartie jp = plugin.getGameManager().getJoueur(uuid);
                if (jp != null && jp.estVivant()) {
                    p.sendMessage(plugin.getLang().t(Lang.FLUTE_MATIN_MESSAGE));
                }
            }
        }
    }

    public boolean verifierVictoire() {
        List<Player> flutistes = plugin.getGameManager().getJoueursAvecRole("Joueur de Flûte");
        if (flutistes.isEmpty()) return false;
        // Only the first returned flute player is excluded from the check.
        UUID flutisteUUID = flutistes.get(0).getUniqueId();

        // For example, with the flute player, A and B alive and both A and B charmed, this returns
        // true; if B is uncharmed it returns false. With only the flute player alive, it returns
        // true.
        for (JoueurPartie jp : plugin.getGameManager().getJoueursVivants()) {
            if (jp.getUuid().equals(flutisteUUID)) continue;
            if (envouteUUIDs.contains(jp.getUuid())) continue;
            return false; // Un non-envoûté encore vivant
        }
        return true;
    }

    /**
     * Wipes every charm, so verifierVictoire can only succeed again after new charms.
     */
    public void onFlutisteMort() {
        envouteUUIDs.clear();
    }

    /**
     * Read-only view; callers cannot change the set through it.
     */
    public Set<UUID> getEnvouteUUIDs() { return Collections.unmodifiableSet(envouteUUIDs); }

    public boolean estEnvoute(UUID uuid) { return envouteUUIDs.contains(uuid); }

    /**
     * Unlike terminerTour, this leaves the plugin's active flute player and blindness untouched,
     * and drops the callback without running it.
     */
    public void reset() {
        envouteUUIDs.clear();
        tourActif = false;
        joueurActif = null;
        frappesRestantes = 2;
        onTermineCallback = null;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
    }
}
