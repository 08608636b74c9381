/*
 * Runs the big bad wolf's night turn, where a counter lets him kill only on odd-numbered turns (1,
 * 3, 5…). On those turns the plugin is put into kill mode with this instance registered as the
 * active action, so a hit can reach onFrappe. A valid hit or the timeout calls nettoyer, which
 * undoes the plugin flags and removes him from the strike-capable wolves, and then finirTour,
 * which runs the stored callback. resetPouvoir restarts the count and cancels the timer.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class GrandMechantLoupAction implements RoleAction {

    private final BetterWereWolf plugin;
    private Runnable onTermine;
    private BukkitTask timerTask;
    private Player gml;
    /**
     * Counts every turn given a player, including the recharge turns.
     */
    private int nuitCount = 0;

    public GrandMechantLoupAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        this.onTermine = onTermine;
        if (joueurs.isEmpty()) { onTermine.run(); return; }

        gml = joueurs.get(0);

        nuitCount++;
        // For example, nuitCount 1 gives 1 % 2 == 1, so he can kill; nuitCount 2 gives 0, so he
        // recharges.
        boolean peutTuer = (nuitCount % 2) == 1;

        if (!peutTuer) {
            gml.sendMessage(plugin.getLang().t(Lang.GML_RECHARGE));
            onTermine.run();
            return;
        }

        int duree = plugin.getGameManager().getDureeAction();
        gml.sendMessage(plugin.getLang().t(Lang.GML_TITRE));
        gml.sendMessage(plugin.getLang().t(Lang.GML_INSTRUCTIONS));
        gml.sendMessage(plugin.getLang().t(Lang.GML_NO_LOUP, "duree", String.valueOf(duree)));
        gml.sendMessage(plugin.getLang().t(Lang.GML_TITRE));

        plugin.setActiveGmlAction(this);
        plugin.setGmlActif(gml);
        plugin.setGmlEnModeKill(true);
        // He stays in the plugin's list of wolves able to strike only for this turn; nettoyer
        // removes him.
        plugin.getLoupsPouvaientFrapper().add(gml);

        // 20 ticks per second, so the delay is the action duration in seconds.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timerTask = null;
            gml.sendMessage(plugin.getLang().t(Lang.GML_TIMEOUT));
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    public void onFrappe(Player cible) {
        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            gml.sendMessage(plugin.getLang().t(Lang.GENERIC_ALREADY_DEAD));
            return;
        }
        Role role = plugin.getGameManager().getRole(jp.getRole());
        // If the role lookup returns null, the target is treated as not a wolf and can be killed.
        if (role != null && role.getCamp() == Role.Camp.LOUP) {
            gml.sendMessage(plugin.getLang().t(Lang.GML_ALLIÉ));
            return;
        }

        // Cancelled first so the timeout cannot clean up and run the callback a second time after
        // the kill.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        plugin.getGameManager().ajouterMort(cible.getUniqueId());
        // The broadcast is built without a name parameter; only the private message names the
        // victim.
        Bukkit.broadcastMessage(plugin.getLang().t(Lang.GML_PRESENCE));
        gml.sendMessage(plugin.getLang().t(Lang.GML_TUE, "cible", cible.getName()));
        nettoyer();
        finirTour();
    }

    private void nettoyer() {
        if (gml != null) plugin.getLoupsPouvaientFrapper().remove(gml);
        plugin.setActiveGmlAction(null);
        plugin.setGmlActif(null);
        plugin.setGmlEnModeKill(false);
    }

    private void finirTour() {
        // Cleared before it runs, so the callback fires at most once per turn.
        Runnable cb = onTermine;
        onTermine = null;
        if (cb != null) cb.run();
    }

    /**
     * Also clears the plugin flags through nettoyer, even when no turn is running.
     */
    public void resetPouvoir() {
        nuitCount = 0;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        nettoyer();
    }
}
