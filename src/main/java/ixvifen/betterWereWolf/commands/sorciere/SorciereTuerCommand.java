/*
 * Arms the witch's kill: after checking that the active action is hers and her death potion is
 * unused, it records her as the witch waiting to kill and tells her to left-click a target.
 */
package ixvifen.betterWereWolf.commands.sorciere;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SorciereTuerCommand implements CommandExecutor {
    private final BetterWereWolf plugin;
    public SorciereTuerCommand(BetterWereWolf plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player p) {
            SorciereAction action = plugin.getActiveSorciereAction();
            if (action == null || !action.estSorciere(p)) { p.sendMessage("§cCe n'est pas votre tour."); return true; }
            if (!action.peutEncoreTuer()) { p.sendMessage("§cVous avez déjà utilisé votre potion de mort."); return true; }

            // Nobody dies here: the potion is not marked used and the turn is not ended, leaving
            // the kill to the left-click the message asks for.
            plugin.setSorciereEnAttenteDeTuer(p);
            p.sendMessage("§cMode ciblage activé. §lFrappez§r§c un joueur (clic gauche) pour l'éliminer !");
            return true;
        }
        sender.sendMessage("§cCommande réservée aux joueurs.");
        return true;
    }
}
