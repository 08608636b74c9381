/*
 * Runs the guard's night turn by storing the guard, the completion callback and a cleared
 * protection target on the plugin, then waiting for either a click routed to onGardeClic or a
 * scheduled timeout. Both paths end in terminer, which clears the active guard and runs the stored
 * callback. The previously protected UUID stays on this instance across nights, so the same player
 * cannot be protected two nights in a row. reset forgets it and cancels any pending timeout.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;
import java.util.UUID;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class GardeAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Kept between turns: the previous night's target, or null when nobody is barred.
     */
    private UUID dernierePersonneProtegee = null;
    /**
     * Pending timeout for the current turn; null before any turn and after it has fired or been
     * cancelled.
     */
    private BukkitTask timeoutTask = null;

    public GardeAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        if (joueurs == null || joueurs.isEmpty()) {
            onTermine.run();
            return;
        }

        // Only the first player in the list acts as guard.
        Player garde = joueurs.get(0);

        plugin.setGardeActif(garde);
        plugin.setGardeOnTermine(onTermine);
        // Cleared so that a turn ending without a choice leaves nobody protected, unless the
        // timeout picks the guard.
        plugin.setGardeProtege(null);

        garde.sendMessage(plugin.getLang().t(Lang.GARDE_INSTRUCTIONS));
        garde.sendMessage(plugin.getLang().t(Lang.GARDE_SOI_MEME_INFO));

        if (dernierePersonneProtegee != null) {
            Player derniere = Bukkit.getPlayer(dernierePersonneProtegee);
            String nom = derniere != null ? derniere.getName() : "§o(hors ligne)";
            garde.sendMessage(plugin.getLang().t(Lang.GARDE_CANNOT_PROTECT, "cible", nom));
        }

        // À l'expiration, le garde se protège lui-même si ce n'était pas déjà le cas la nuit précédente
        int duree = plugin.getGameManager().getDureeAction();
        // The delay is converted from seconds to server ticks at 20 per second, so a 30-second
        // action waits 600 ticks.
        timeoutTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timeoutTask = null;
            // Does nothing if the active guard has already been cleared on the plugin.
            if (plugin.getGardeActif() != null) {
                UUID selfUUID = garde.getUniqueId();
                // Self-protection on timeout obeys the no-repeat rule too. If the guard protected
                // himself last night, no one is protected, and nobody is barred the next night.
                if (!selfUUID.equals(dernierePersonneProtegee)) {
                    plugin.setGardeProtege(selfUUID);
                    dernierePersonneProtegee = selfUUID;
                    garde.sendMessage(plugin.getLang().t(Lang.GARDE_TIMEOUT_SOI));
                } else {
                    dernierePersonneProtegee = null;
                    garde.sendMessage(plugin.getLang().t(Lang.GARDE_TIMEOUT));
                }
                terminer();
            }
        }, duree * 20L);
    }

    public void onGardeClic(Player garde, Player cible) {
        UUID cibleUUID = cible.getUniqueId();

        // A refusal leaves the turn open and the timer running, so the guard can pick another
        // target.
        if (cibleUUID.equals(dernierePersonneProtegee)) {
            garde.sendMessage(plugin.getLang().t(Lang.GARDE_DEJA_PROTEGE, "cible", cible.getName()));
            return;
        }

        JoueurPartie jp = plugin.getGameManager().getJoueur(cibleUUID);
        if (jp == null || !jp.estVivant()) {
            garde.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            return;
        }

        // Cancelled before finishing so the timeout cannot later overwrite this choice or run the
        // callback again.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        plugin.setGardeProtege(cibleUUID);
        dernierePersonneProtegee = cibleUUID;

        String nom = cible.equals(garde) ? "vous-même" : "§l" + cible.getName();
        garde.sendMessage(plugin.getLang().t(Lang.GARDE_PROTEGE, "cible", nom));

        terminer();
    }

    /**
     * The callback is read and cleared before it runs, so a second call runs nothing.
     */
    private void terminer() {
        plugin.setGardeActif(null);
        Runnable cb = plugin.getGardeOnTermine();
        plugin.setGardeOnTermine(null);
        if (cb != null) cb.run();
    }

    /**
     * Clears only the no-repeat memory and the timer; the plugin's guard fields are left
     * unchanged.
     */
    public void reset() {
        dernierePersonneProtegee = null;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }
}
