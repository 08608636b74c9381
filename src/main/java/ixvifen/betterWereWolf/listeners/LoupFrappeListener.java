/*
 * Turns a left-click from a player in the plugin's strike-allowed set into a role action on the
 * player targeted within 25 blocks. The checks run in a fixed order, Corbeau designation, Renard
 * inspection, Loup Voyant "voir", Grand Méchant Loup kill, then the ordinary wolf vote. Each
 * branch returns, so a player who matches several modes only triggers the first one. Every branch
 * needs a target and reports GENERIC_NO_TARGET without one.
 */
package ixvifen.betterWereWolf.listeners;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.actions.CorbeauAction;
import ixvifen.betterWereWolf.roles.actions.GrandMechantLoupAction;
import ixvifen.betterWereWolf.roles.actions.LoupGarouAction;
import ixvifen.betterWereWolf.roles.actions.LoupVoyantAction;
import ixvifen.betterWereWolf.roles.actions.RenardAction;
import ixvifen.betterWereWolf.utils.TargetingUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class LoupFrappeListener implements Listener {

    private final BetterWereWolf plugin;

    public LoupFrappeListener(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onLoupPunch(PlayerInteractEvent e) {
        Player loup = e.getPlayer();

        if (!plugin.getLoupsPouvaientFrapper().contains(loup)) return;
        // Matches any action whose name contains LEFT, i.e. left-clicks on air or on a block.
        if (!e.getAction().toString().contains("LEFT")) return;

        // The target is found once up front and shared by every branch below.
        Player cible = TargetingUtils.getTargetedPlayer(loup, 25);

        // Corbeau en mode désignation
        if (plugin.isCorbeauEnModeDesignation() && loup.equals(plugin.getCorbeauActif())) {
            if (cible == null) { loup.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET)); return; }
            CorbeauAction corbeauAction = plugin.getActiveCorbeauAction();
            if (corbeauAction != null) corbeauAction.onFrappe(cible);
            return;
        }

        // Renard en mode inspection
        if (plugin.isRenardEnModeInspection() && loup.equals(plugin.getRenardActif())) {
            if (cible == null) { loup.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET)); return; }
            RenardAction renardAction = plugin.getActiveRenardAction();
            if (renardAction != null) renardAction.onFrappe(cible);
            return;
        }

        // The remaining branches all need a target, so one null check covers them.
        if (cible == null) {
            loup.sendMessage(plugin.getLang().t(Lang.GENERIC_NO_TARGET));
            return;
        }

        // Loup Voyant en mode "voir" → inspection directe
        if (plugin.isLoupVoyantEnModeVoir() && loup.equals(plugin.getLoupVoyantActif())) {
            LoupVoyantAction voyantAction = plugin.getActiveLoupVoyantAction();
            if (voyantAction != null) voyantAction.onFrappe(cible);
            return;
        }

        // Grand Méchant Loup en mode kill
        if (plugin.isGmlEnModeKill() && loup.equals(plugin.getGmlActif())) {
            GrandMechantLoupAction gmlAction = plugin.getActiveGmlAction();
            if (gmlAction != null) gmlAction.onFrappe(cible);
            return;
        }

        // Loup Voyant : s'il a espionné, il ne peut plus voter comme loup commun
        JoueurPartie jp = plugin.getGameManager().getJoueur(loup);
        // A Loup Voyant who has already spied this night is refused the common vote; one who has
        // not falls through and votes like any wolf.
        if (jp != null && "Loup Voyant".equals(jp.getRole())) {
            if (plugin.isLoupVoyantAEspionne()) {
                loup.sendMessage(plugin.getLang().t(Lang.LOUP_VOYANT_NO_VOTE));
                return;
            }
        }

        // Vote loup standard
        LoupGarouAction action = plugin.getActiveLoupAction();
        // With no active wolf vote action, the click is silently dropped.
        if (action != null) action.enregistrerVote(loup, cible);
    }
}
