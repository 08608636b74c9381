/*
 * Handles the witch passing her turn. When a witch action is active and the sender is its witch,
 * she is told she chose nothing and the action's turn is ended without either potion being used
 * here.
 */
package ixvifen.betterWereWolf.commands.sorciere;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SorciereRienCommand implements CommandExecutor {
    private final BetterWereWolf plugin;
    public SorciereRienCommand(BetterWereWolf plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player sorciere) {
            SorciereAction action = plugin.getActiveSorciereAction();
            if (action == null || !action.estSorciere(sorciere)) {
                sorciere.sendMessage("§cTu n'es pas en phase d'action.");
                return true;
            }

            sorciere.sendMessage("§7Tu as choisi de ne rien faire.");

            action.terminerTour();
            return true;
        }
        // Non-players get false, which makes Bukkit show the command's usage text from plugin.yml.
        return false;
    }
}
