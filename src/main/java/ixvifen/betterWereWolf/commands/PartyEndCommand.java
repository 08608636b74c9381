/*
 * Lets the game's chef stop a running game from chat. The sender must be a player, then the chef,
 * then in a running game, checked in that order. Phase and vote tasks are cancelled, the mayor's
 * skin is restored and the mayor cleared, the end-of-game clean-up runs, and only then is everyone
 * told the game was stopped.
 */
package ixvifen.betterWereWolf.commands;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;
import ixvifen.betterWereWolf.managers.GameManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PartyEndCommand implements CommandExecutor {

    private final BetterWereWolf plugin;

    public PartyEndCommand(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if(sender instanceof Player player) {
            GameManager gm = plugin.getGameManager();

            // The chef test comes before the game test, so a non-chef gets the chef refusal even
            // when no game is running.
            if (!gm.isChef(player)) {
                player.sendMessage(plugin.getLang().t(Lang.CMD_PARTYEND_NOT_CHEF));
                return true;
            }

            if(!gm.isPartieEnCours()) {
                player.sendMessage(plugin.getLang().t(Lang.CMD_PARTYEND_NO_GAME));
                return true;
            }

            // Every task is cancelled first, so the skin restore scheduled below is not.
            plugin.getPhaseManager().annulerTout();
            plugin.getVoteManager().annulerTout();

            // The mayor id is cleared even when that player is offline; only the skin restore
            // needs them online.
            if (plugin.getMaireUUID() != null) {
                Player ancienMaire = Bukkit.getPlayer(plugin.getMaireUUID());
                if (ancienMaire != null) {
                    plugin.getVoteManager().restaurerSkin(ancienMaire);
                }
                plugin.setMaireUUID(null);
            }

            // Same clean-up as after a victory; the player who stopped the game stays chef.
            plugin.getVictoryManager().nettoyagePartie(player.getUniqueId()).run();

            Bukkit.broadcastMessage(plugin.getLang().t(Lang.CMD_PARTYEND_STOPPED));

            return true;
        }

        sender.sendMessage(plugin.getLang().t(Lang.CMD_ONLY_PLAYER));
        return true;
    }
}
