/*
 * Runs the Renard's night turn. The turn ends at once if the power is lost or no other living
 * player exists. Otherwise the Renard picks up to three players by hitting them, while the plugin
 * records this action and the player. When the target count is reached, resoudreInspection checks
 * whether any chosen player's role is in the wolf camp. Finding no wolf loses the power for good,
 * and so does letting the timer expire. passer ends the turn without inspecting and keeps the
 * power. The plugin registration is undone by nettoyer, and the stored callback is run by
 * finirTour.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.ArrayList;
import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class RenardAction implements RoleAction {

    private final BetterWereWolf plugin;
    private Runnable onTermine;
    private BukkitTask timerTask;

    private Player renard;
    private final List<Player> inspectes = new ArrayList<>();
    /**
     * Stays set across nights; only resetPouvoir clears it.
     */
    private boolean pouvoirPerdu = false;
    /**
     * Recomputed each turn as the smaller of 3 and the number of other living players.
     */
    private int maxInspectes = 3;

    public RenardAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        this.onTermine = onTermine;

        if (joueurs.isEmpty()) { onTermine.run(); return; }
        renard = joueurs.get(0);

        if (pouvoirPerdu) {
            renard.sendMessage(plugin.getLang().t(Lang.RENARD_POUVOIR_PERDU));
            onTermine.run();
            return;
        }

        // Counts living players other than the Renard; these are the only hits onFrappe accepts.
        long ciblesDisponibles = plugin.getGameManager().getTousLesJoueurs().stream()
            .filter(jp -> jp.estVivant())
            .filter(jp -> !jp.getUuid().equals(renard.getUniqueId()))
            .count();

        if (ciblesDisponibles == 0) {
            renard.sendMessage(plugin.getLang().t(Lang.RENARD_AUCUN_JOUEUR));
            onTermine.run();
            return;
        }

        // With two other living players, the limit becomes 2 and the reduced-inspection line is
        // shown.
        maxInspectes = (int) Math.min(3, ciblesDisponibles);
        inspectes.clear();

        int duree = plugin.getGameManager().getDureeAction();
        renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a76\ud83e\udd8a Renard \u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        if (maxInspectes < 3)
            renard.sendMessage("§7(Seulement §e" + ciblesDisponibles + " joueur(s) disponible(s), inspection réduite à §e" + maxInspectes + "§7)");
        renard.sendMessage("§7Frappez §e" + maxInspectes + " joueur(s) §7à inspecter.");
        renard.sendMessage("§7Si l'un d'eux est un §cLoup§7, vous conservez votre pouvoir.");
        renard.sendMessage("§7Sinon, vous §cperdez §7définitivement votre capacité.");
        renard.sendMessage("§8(" + duree + "s)");
        renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");

        // All four registrations are undone in nettoyer on every way the turn can end.
        plugin.getLoupsPouvaientFrapper().add(renard);
        plugin.setActiveRenardAction(this);
        plugin.setRenardActif(renard);
        plugin.setRenardEnModeInspection(true);

        // On timeout the power is lost. timerTask is cleared first because this task is the one
        // running, so it does not need to be cancelled.
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            timerTask = null;
            renard.sendMessage(plugin.getLang().t(Lang.RENARD_TIMEOUT));
            pouvoirPerdu = true;
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    public void onFrappe(Player cible) {
        // Duplicates, the Renard itself and dead or unknown players are refused, and none of them
        // uses a slot.
        if (inspectes.contains(cible)) {
            renard.sendMessage(plugin.getLang().t(Lang.RENARD_DEJA_SELECTIONNE, "cible", cible.getName()));
            return;
        }
        if (cible.equals(renard)) {
            renard.sendMessage(plugin.getLang().t(Lang.RENARD_SOI_MEME));
            return;
        }
        JoueurPartie jp = plugin.getGameManager().getJoueur(cible);
        if (jp == null || !jp.estVivant()) {
            renard.sendMessage(plugin.getLang().t(Lang.VOTE_CIBLE_INVALIDE));
            return;
        }

        inspectes.add(cible);
        renard.sendMessage("§6[Renard] §e" + cible.getName() + " §7sélectionné. (" + inspectes.size() + "/" + maxInspectes + ")");
        // Exact equality works because each accepted hit adds exactly one player.
        if (inspectes.size() == maxInspectes)
            resoudreInspection();
    }

    private void resoudreInspection() {
        // Cancelling stops the timeout from later removing the power after a result has already
        // been given.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }

        // One wolf among the chosen players is enough. Players with no game entry or an unknown
        // role count as not wolves.
        boolean loupTrouve = inspectes.stream().anyMatch(p -> {
            JoueurPartie jp = plugin.getGameManager().getJoueur(p);
            if (jp == null) return false;
            Role role = plugin.getGameManager().getRole(jp.getRole());
            return role != null && role.getCamp() == Role.Camp.LOUP;
        });

        if (loupTrouve) {
            renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a76\ud83e\udd8a R\u00e9sultat \u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            renard.sendMessage("§a✔ §7Au moins un §cLoup§7 se cache parmi vos joueurs inspectés !");
            renard.sendMessage("§7Vous conservez votre pouvoir pour la prochaine nuit.");
            renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        } else {
            renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501 \u00a76\ud83e\udd8a R\u00e9sultat \u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            renard.sendMessage("§c✘ §7Aucun Loup parmi vos joueurs inspectés.");
            renard.sendMessage("§cVous perdez définitivement votre pouvoir d'inspection.");
            renard.sendMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
            pouvoirPerdu = true;
        }

        nettoyer();
        finirTour();
    }

    /**
     * Ends the turn early without changing pouvoirPerdu, so the power is kept.
     */
    public void passer() {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        renard.sendMessage(plugin.getLang().t(Lang.RENARD_RIEN));
        nettoyer();
        finirTour();
    }

    private void nettoyer() {
        plugin.getLoupsPouvaientFrapper().remove(renard);
        plugin.setActiveRenardAction(null);
        plugin.setRenardActif(null);
        plugin.setRenardEnModeInspection(false);
        inspectes.clear();
    }

    private void finirTour() {
        // The callback is read and cleared before it runs, so it runs at most once per turn.
        Runnable cb = onTermine;
        onTermine = null;
        if (cb != null) cb.run();
    }

    /**
     * Restores the power and undoes any active registration, but runs no callback.
     */
    public void resetPouvoir() {
        pouvoirPerdu = false;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        nettoyer();
    }

    public boolean isPouvoirPerdu() { return pouvoirPerdu; }
}
