/*
 * Resolves the dictator's coup. Once the action's coupEtatActif flag is set, a left click by the
 * plugin's active dictator passes the player looked at within 25 blocks to
 * DictateurAction.resoudreCoupEtat. Aiming at nobody sends the no-target message; there is no
 * self-target fallback.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.DictateurAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Écoute le clic gauche du Dictateur quand il porte un coup d'État.
 */
public class DictateurFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public DictateurFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDictateurPunch(PlayerInteractEvent e) {
        Player dictateur = e.getPlayer();
        if (!dictateur.equals(plugin.getDictateurActif())) return;
        if (!e.getAction().toString().contains("LEFT")) return;

        Role role = plugin.getGameManager().getRole("Dictateur");
        if (role == null) return;
        if (!(role.getAction() instanceof DictateurAction da)) return;
        // This handler is gated by coupEtatActif, not tourActif, so clicks before a coup has been
        // started are ignored.
        if (!da.coupEtatActif) return;

        Player cible = TargetingUtils.getTargetedPlayer(dictateur, 25.0);
        if (cible == null) {
            dictateur.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET));
            return;
        }

        da.resoudreCoupEtat(dictateur, cible);
    }
}
