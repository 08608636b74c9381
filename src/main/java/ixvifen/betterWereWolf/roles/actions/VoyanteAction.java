/*
 * Runs the seer's night turn. The first listed player is registered on the plugin as the active
 * seer, together with this action. That player receives instructions showing the duration, and a
 * timer ends the turn after that many seconds. terminer can also be called earlier by other code.
 * It finishes the turn once, clears both plugin references and runs the callback.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class VoyanteAction implements RoleAction {

    private final BetterWereWolf plugin;
    private Runnable onTermine;
    private boolean termine = false;
    private BukkitTask timerTask = null;

    public VoyanteAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueursDuRôle, Runnable onTermine) {
        this.onTermine = onTermine;
        this.termine = false;

        // An empty list skips the turn: the callback runs immediately and nothing is registered or
        // scheduled.
        if (joueursDuRôle.isEmpty()) { onTermine.run(); return; }

        Player voyante = joueursDuRôle.get(0);
        plugin.setVoyanteActive(voyante);
        plugin.setVoyanteActionActive(this);

        int duree = plugin.getGameManager().getDureeAction();
        voyante.sendMessage(plugin.getLang().t(Lang.VOYANTE_INSTRUCTIONS,
                "duree", String.valueOf(duree)));

        // Ends the turn automatically once the action time (in seconds) has elapsed
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Skipped if terminer already ran, so the timeout message is not sent after an early
            // end.
            if (!termine) {
                voyante.sendMessage(plugin.getLang().t(Lang.GENERIC_TIMEOUT));
                terminer();
            }
        }, duree * 20L);
    }

    public void terminer() {
        // Makes repeated calls harmless, so the callback runs only once per turn.
        if (termine) return;
        termine = true;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        plugin.setVoyanteActive(null);
        plugin.setVoyanteActionActive(null);
        if (onTermine != null) onTermine.run();
    }
}
