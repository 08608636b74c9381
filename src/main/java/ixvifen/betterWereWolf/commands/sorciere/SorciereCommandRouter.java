/*
 * Sends /sorciere to one of three witch actions chosen by its first argument, compared
 * case-insensitively. A new handler is built for each call and gets the full argument array, and
 * its return value becomes the router's.
 */
package ixvifen.betterWereWolf.commands.sorciere;

import ixvifen.betterWereWolf.BetterWereWolf;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class SorciereCommandRouter implements CommandExecutor {
    private final BetterWereWolf plugin;
    public SorciereCommandRouter(BetterWereWolf plugin) { this.plugin = plugin; }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no subcommand there is nothing to route, so usage is shown and true returned.
        if (args.length == 0) {
            sender.sendMessage("§cUtilisation : /sorciere <sauver|tuer|rien>");
            return true;
        }

        // For example /sorciere TUER lower-cases to "tuer" and reaches SorciereTuerCommand, where
        // args[0] is still "TUER".
        return switch (args[0].toLowerCase()) {
            case "sauver" -> new SorciereSauverCommand(plugin).onCommand(sender, command, label, args);
            case "tuer"   -> new SorciereTuerCommand(plugin).onCommand(sender, command, label, args);
            case "rien"   -> new SorciereRienCommand(plugin).onCommand(sender, command, label, args);
            default -> {
                sender.sendMessage("§cCommande inconnue. Utilisation : /sorciere <sauver|tuer|rien>");
                yield true;
            }
        };
    }
}
