/*
 * Holds the village idiot's one-time reveal; his night turn does nothing and finishes at once.
 * tenterSauvetage succeeds only on its first call until reset, broadcasting the reveal and marking
 * this action as revealed. estBloqueAuVote uses a voter's role to reach that action and reports
 * whether the voter is a revealed idiot. The flag lives on the action instance, so it is shared by
 * every player whose role returns that same action.
 */
package ixvifen.betterWereWolf.roles.actions;

import java.util.List;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.Role;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class IdiotVillageAction implements RoleAction {

    private final BetterWereWolf plugin;
    /**
     * Once true, every later rescue attempt returns false until reset.
     */
    private boolean estRevele = false;

    public IdiotVillageAction(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public void executerTour(List<Player> joueurs, Runnable onTermine) {
        onTermine.run();
    }

    /**
     * Returns true on the first call, meaning the idiot is spared and revealed; later calls return
     * false and broadcast nothing.
     */
    public boolean tenterSauvetage(Player idiot) {
        if (estRevele) return false;
        estRevele = true;
        Bukkit.broadcastMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang()
                .t(Lang.IDIOT_BROADCAST, "joueur", idiot.getName()));
        Bukkit.broadcastMessage(BetterWereWolf.getInstance().getLang().t(Lang.IDIOT_VOTE_PERDU));
        Bukkit.broadcastMessage("\u00a78\u00a7l\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
        idiot.sendMessage(BetterWereWolf.getInstance().getLang().t(Lang.IDIOT_REVELE));
        return true;
    }

    /**
     * Returns false for unknown players, for unknown roles and for any role whose action is not
     * this type.
     */
    public static boolean estBloqueAuVote(BetterWereWolf plugin, Player votant) {
        JoueurPartie jp = plugin.getGameManager().getJoueur(votant);
        if (jp == null) return false;
        Role role = plugin.getGameManager().getRole(jp.getRole());
        if (role == null) return false;
        if (role.getAction() instanceof IdiotVillageAction iva) {
            return iva.isEstRevele();
        }
        return false;
    }

    public boolean isEstRevele() { return estRevele; }

    public void reset() { estRevele = false; }
}
