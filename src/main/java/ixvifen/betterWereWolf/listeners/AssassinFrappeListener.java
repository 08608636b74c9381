/*
 * Turns a left click by the plugin's current assassin into a strike. The player looked at within
 * 25 blocks is passed to AssassinAction.onFrappe, but only while that action's tourActif flag is
 * set.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.roles.Role;
import ixvifen.betterWereWolf.roles.actions.AssassinAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Écoute les clics gauche de l'Assassin et délègue à AssassinAction.
 */
public class AssassinFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public AssassinFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAssassinPunch(PlayerInteractEvent e) {
        Player assassin = e.getPlayer();
        if (!assassin.equals(plugin.getAssassinActif())) return;
        // Any action name containing LEFT passes, so LEFT_CLICK_AIR and LEFT_CLICK_BLOCK both
        // count, while right clicks and physical interactions are ignored.
        if (!e.getAction().toString().contains("LEFT")) return;

        Role role = plugin.getGameManager().getRole("Assassin");
        if (!(role.getAction() instanceof AssassinAction aa)) return;
        if (!aa.tourActif) return;

        // With nobody in sight within 25.0 blocks, the assassin gets the generic no-target message
        // and onFrappe is not called.
        Player cible = TargetingUtils.getTargetedPlayer(assassin, 25.0);
        if (cible == null) {
            assassin.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET));
            return;
        }

        aa.onFrappe(cible);
    }
}
