package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.GameManager;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tour du Loup Noir (pouvoir utilisable une seule fois jusqu'à réinitialisation).
 *
 * Logique :
 *   - Une proposition est envoyée au joueur si la dernière victime est morte cette nuit.
 *   - Si le joueur ne répond pas en [dureeAction] secondes → tour terminé sans transformation.
 *   - Seule une transformation réussie consomme le pouvoir.
 */
public class LoupNoirAction implements RoleAction {

    private final BetterWereWolf plugin;
    private boolean pouvoirUtilise = false;
    private Runnable onTermine;
    private BukkitTask timerTask;

    public LoupNoirAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> loupNoirs, Runnable onTermine) {
        this.onTermine = onTermine;

        if (loupNoirs.isEmpty()) { onTermine.run(); return; }
        // Only the first player in the list gets the offer.
        Player loupNoir = loupNoirs.get(0);

        GameManager gm = plugin.getGameManager();

        // Déjà utilisé : aucune action
        if (pouvoirUtilise) {
            loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_DEJA_UTILISE));
            // The one-second delay lets the message be read before the next turn starts.
            Bukkit.getScheduler().runTaskLater(plugin, this::finirTour, 20L);
            return;
        }

        JoueurPartie victime = gm.getDerniereVictime();

        // Victime absente ou annulée → pas de proposition
        if (victime == null || !gm.getMortsNuit().contains(victime.getUuid())) {
            loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_AUCUNE_VICTIME));
            Bukkit.getScheduler().runTaskLater(plugin, this::finirTour, 20L);
            return;
        }

        // Proposer la transformation
        int duree = gm.getDureeAction();
        loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TITRE));
        loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_VICTIME, "cible", victime.getNom()));
        loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_QUESTION, "cible", victime.getNom()));
        loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_OUI_NON, "duree", String.valueOf(duree)));
        loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TITRE));

        // These fields route the player's yes/no answer here; nettoyer clears them on every exit
        // path.
        plugin.setActiveLoupNoirAction(this);
        plugin.setLoupNoirActif(loupNoir);

        // Timeout : si le joueur ne répond pas, le tour se termine
        timerTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TIMEOUT));
            nettoyer();
            finirTour();
        }, duree * 20L);
    }

    /** Appelé quand le Loup Noir a accepté la transformation */
    public void tenterTransformation() {
        // The timeout is cancelled first so it can't also end the turn after an answer.
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        Player loupNoir = plugin.getLoupNoirActif();
        nettoyer();

        GameManager gm = plugin.getGameManager();
        JoueurPartie victime = gm.getDerniereVictime();

        // The check is repeated because the victim may have left the night's dead while the offer
        // was waiting.
        if (victime != null && gm.getMortsNuit().contains(victime.getUuid())) {
            pouvoirUtilise = true;

            // Retirer de la liste des morts → la victime survit
            gm.retirerMort(victime.getUuid());

            Player victimePlayer = Bukkit.getPlayer(victime.getUuid());
            if (victimePlayer != null) {
                gm.assignerRole(victimePlayer, "Loup-Garou");
                // La victime reçoit le message obscurci
                victimePlayer.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_FORCE_OBSCURE));
                // Informer la victime de son réveil
                victimePlayer.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_REVEIL));
            } else {
                // An offline victim only has its stored role changed; it gets no message.
                victime.setRole("Loup-Garou");
            }

            // Notifier le Loup Noir puis les autres loups vivants
            if (loupNoir != null) {
                loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TRANSFORME, "joueur", victime.getNom()));
            }
            for (JoueurPartie jp : gm.getTousLesJoueurs()) {
                if (!jp.estVivant()) continue;
                // The Loup Noir was told already, so it is skipped here.
                if (loupNoir != null && jp.getUuid().equals(loupNoir.getUniqueId())) continue;
                Role r = gm.getRole(jp.getRole());
                if (r == null || r.getCamp() != Role.Camp.LOUP) continue;
                Player loup = Bukkit.getPlayer(jp.getUuid());
                if (loup != null) loup.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TRANSFORME, "joueur", victime.getNom()));
            }

            // Notifier tout le monde qu'un loup-garou obscur est présent
            Bukkit.broadcastMessage(plugin.getLang().t(Lang.LOUP_NOIR_PRESENCE));

        } else {
            if (loupNoir != null) loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_TROP_TARD));
        }

        finirTour();
    }

    /** Appelé quand le Loup Noir a refusé la transformation */
    public void refuserTransformation() {
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        Player loupNoir = plugin.getLoupNoirActif();
        nettoyer();
        if (loupNoir != null) loupNoir.sendMessage(plugin.getLang().t(Lang.LOUP_NOIR_REFUSE));
        finirTour();
    }

    private void nettoyer() {
        plugin.setActiveLoupNoirAction(null);
        plugin.setLoupNoirActif(null);
    }

    private void finirTour() {
        // The callback is cleared before it runs, so a second end call, such as a late timeout,
        // does nothing.
        Runnable cb = onTermine;
        onTermine = null;
        if (cb != null) cb.run();
    }

    public void resetPouvoir() {
        pouvoirUtilise = false;
        if (timerTask != null) { timerTask.cancel(); timerTask = null; }
        nettoyer();
    }
}
