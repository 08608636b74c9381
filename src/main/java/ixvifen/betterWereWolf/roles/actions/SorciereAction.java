/*
 * Runs the witch's night turn. The first listed player gets a chat menu with clickable commands to
 * save the last victim, to start poison targeting, or to do nothing. Each potion option is shown
 * only while that potion is unused. The instance registers itself on the plugin as the active
 * witch action, so other code can reach it to mark potions used, set the poison target or end the
 * turn. The turn ends through terminerTour, either from that code or from a timer, and then runs
 * the callback it was given.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class SorciereAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Neither potion flag is reset by executerTour, so each potion is offered only until it is
     * used, across all later turns, until resetPotions clears it.
     */
    private boolean aSauve = false;
    private boolean aTue = false;
    private Runnable onTermine;
    /**
     * Checked by terminerTour and by the timer so that onTermine runs at most once per turn.
     */
    private boolean termine = false;
    private UUID ciblePoison = null;
    private Player sorciere = null;
    private BukkitTask timerTask = null;

    public SorciereAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueursDuRôle, Runnable onTermine) {
        // terminerTour cancels this turn's timer, so a timer left from an earlier turn cannot end
        // this one early.
        this.onTermine = onTermine;
        this.termine = false;

        // With an empty list, the callback runs at once and no timer or active action is
        // registered.
        if (joueursDuRôle.isEmpty()) { onTermine.run(); return; }

        Player sorciere = joueursDuRôle.get(0);
        this.sorciere = sorciere;
        plugin.setActiveSorciereAction(this);

        JoueurPartie victime = plugin.getGameManager().getDerniereVictime();
        int duree = plugin.getGameManager().getDureeAction();

        sorciere.sendMessage(plugin.getLang().t(Lang.SORCIERE_TITRE));

        if (victime == null) {
            sorciere.sendMessage(plugin.getLang().t(Lang.SORCIERE_PERSONNE));
        } else {
            sorciere.sendMessage(plugin.getLang().t(Lang.SORCIERE_VICTIME_INFO, "cible", victime.getNom()));
            // The save button needs both a known victim and an unused life potion.
            if (!aSauve) {
                Component sauver = Component.text("💚 Sauver " + victime.getNom(), NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.runCommand("/sorciere sauver"));
                sorciere.sendMessage(Component.empty());
                sorciere.sendMessage(sauver);
            }
        }

        if (!aTue) {
            Component tuer = Component.text("☠ Tuer un joueur (active le mode ciblage, puis frappez)", NamedTextColor.RED)
                    .clickEvent(ClickEvent.runCommand("/sorciere tuer"));
            sorciere.sendMessage(Component.empty());
            sorciere.sendMessage(tuer);
        }

        Component rien = Component.text("❌ Ne rien faire", NamedTextColor.GRAY)
                .clickEvent(ClickEvent.runCommand("/sorciere rien"));
        sorciere.sendMessage(Component.empty());
        sorciere.sendMessage(rien);

        // Ends the turn automatically once the action time (in seconds) has elapsed
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!termine) {
                sorciere.sendMessage(plugin.getLang().t(Lang.GENERIC_TIMEOUT));
                terminerTour();
            }
        }, duree * 20L);
    }

    public void utiliserPotionVie() { aSauve = true; }
    public void utiliserPotionMort() { aTue = true; }
    public boolean peutEncoreSauver() { return !aSauve; }
    public boolean peutEncoreTuer() { return !aTue; }
    /**
     * Compares against the player stored by the latest executerTour.
     */
    public boolean estSorciere(Player p) { return p.equals(sorciere); }

    public void setCiblePoison(UUID uuid) { this.ciblePoison = uuid; }
    public UUID getCiblePoison() { return ciblePoison; }

    public void terminerTour() {
        // A second call in the same turn, for example from the timer after a command already ended
        // it, does nothing.
        if (termine) return;
        termine = true;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        // The active action and the pending-kill state are cleared on the plugin before the
        // callback runs, so the next step starts without them.
        plugin.setActiveSorciereAction(null);
        plugin.resetSorciereEnAttenteDeTuer();
        if (onTermine != null) onTermine.run();
    }

    /**
     * Only the potion state is cleared; termine, the stored witch and the callback stay as they
     * are.
     */
    public void resetPotions() {
        aSauve = false;
        aTue = false;
        ciblePoison = null;
    }
}
