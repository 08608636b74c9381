package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Logique de l'Ancien.
 * - 2 vies : la première attaque mortelle est absorbée.
 * - Mort   : déclenche la Malédiction du Village
 *            (tous les villageois perdent leur pouvoir).
 */
public class AncienAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Starts at 2 and only drops while above 1, so it goes from 2 to 1 and never lower; the second
     * lethal attack is not absorbed.
     */
    private int viesRestantes;
    private boolean maledictionActive;

    public AncienAction(BetterWereWolf plugin) {
        this.plugin = plugin;
        this.viesRestantes = 2;
        this.maledictionActive = false;
    }

    /** L'Ancien n'a pas d'action active ; toujours termine immédiatement. */
    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        onTermine.run();
    }

    /**
     * Tente d'absorber une attaque mortelle.
     *
     * @return {@code true} si la vie a été absorbée (joueur survit),
     *         {@code false} si l'Ancien doit mourir normalement.
     */
    public boolean absorberAttaque() {
        // With 2 lives the attack is absorbed and 1 remains; with 1 left this returns false and
        // the count stays at 1.
        if (viesRestantes > 1) {
            viesRestantes--;
            return true;
        }
        return false;
    }

    /**
     * Déclenche la malédiction du Village : tous les joueurs
     * du camp Village perdent leur pouvoir.
     */
    public void declencherMalediction() {
        // Guard so that several deaths or calls broadcast the curse only once per game; reset()
        // clears it.
        if (maledictionActive) return;
        maledictionActive = true;
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.ANCIEN_VILLAGE_TITRE));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.ANCIEN_VILLAGE_DETAIL));
        // Notifier tous les villageois vivants
        for (JoueurPartie jp : plugin.getGameManager().getTousLesJoueurs()) {
            // Only living players of the VILLAGE camp are told; offline ones are skipped without
            // error.
            if (!jp.estVivant()) continue;
            Role r = plugin.getGameManager().getRole(jp.getRole());
            if (r != null && r.getCamp() == Role.Camp.VILLAGE) {
                Player p = Bukkit.getPlayer(jp.getUuid());
                if (p != null) {
                    p.sendMessage(BetterWereWolf.getInstance().getLang().t(Lang.ANCIEN_POUVOIR_PERDU));
                }
            }
        }
    }

    /**
     * Retourne {@code true} si la Malédiction du Village est active.
     */
    public static boolean isMaledictionGlobale(BetterWereWolf plugin) {
        // Looks the role up by the fixed name "Ancien"; if that role's action is not an
        // AncienAction, the curse reads as inactive.
        Role r = plugin.getGameManager().getRole("Ancien");
        if (r != null && r.getAction() instanceof AncienAction aa) {
            return aa.isMaledictionActive();
        }
        return false;
    }

    /**
     * Déclenche la Malédiction du Village si le rôle du joueur
     * mort est "Ancien".
     */
    public static void declencherSiAncien(BetterWereWolf plugin, JoueurPartie jp) {
        Role r = plugin.getGameManager().getRole(jp.getRole());
        // Both the role name and the action type must match, so a role that reuses AncienAction
        // under another name does not trigger the curse.
        if (r != null && r.getNom().equals("Ancien")
                && r.getAction() instanceof AncienAction aa) {
            aa.declencherMalediction();
        }
    }

    public boolean isMaledictionActive() { return maledictionActive; }

    public int getViesRestantes() { return viesRestantes; }

    /** Réinitialise l'état (nouvelle partie). */
    public void reset() {
        viesRestantes    = 2;
        maledictionActive = false;
    }
}
