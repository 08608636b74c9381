/*
 * Lets the witch spend her life potion on the night's last victim. The active action must be hers,
 * the potion must be unused and a victim must be recorded. The victim is then taken off the dead,
 * the record cleared, the potion marked used and the turn ended.
 */
package ixvifen.betterWereWolf.commands.sorciere;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.models.JoueurPartie;
import ixvifen.betterWereWolf.roles.actions.SorciereAction;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SorciereSauverCommand implements CommandExecutor {
    private final BetterWereWolf plugin;
    public SorciereSauverCommand(BetterWereWolf plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player p) {
            SorciereAction action = plugin.getActiveSorciereAction();
            if (action == null || !action.estSorciere(p)) { p.sendMessage("§cCe n'est pas votre tour."); return true; }
            if (!action.peutEncoreSauver()) { p.sendMessage("§cVous avez déjà utilisé votre potion de vie."); return true; }

            JoueurPartie victime = plugin.getGameManager().getDerniereVictime();
            if (victime == null) { p.sendMessage("§cIl n'y a aucune victime à sauver."); return true; }

            // Every check passes before anything changes, so a night with no victim leaves the
            // potion unused.
            plugin.getGameManager().retirerMort(victime.getUuid());
            plugin.getGameManager().setDerniereVictime(null); // On oublie la victime
            action.utiliserPotionVie();

            p.sendMessage("§aVous avez sauvé §l" + victime.getNom() + "§a cette nuit.");
            // The turn ends only after a successful save; a refusal above leaves her free to
            // choose another action.
            action.terminerTour();
            return true;
        }
        sender.sendMessage("§cCommande réservée aux joueurs.");
        return true;
    }
}
