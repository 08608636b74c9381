/*
 * Handles the seat-removal command: a player must pass exactly one id, which goes to the position
 * manager, and gets a usage, not-found or success message from the language table. Every branch
 * returns true, so Bukkit never adds its own usage line.
 */
package ixvifen.betterWereWolf.commands;

import ixvifen.betterWereWolf.BetterWereWolf;
import ixvifen.betterWereWolf.lang.Lang;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelPosCommand implements CommandExecutor {

    private final BetterWereWolf plugin;

    public DelPosCommand(BetterWereWolf plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        if (sender instanceof Player p) {

            if (args.length != 1) {
                p.sendMessage(plugin.getLang().t(Lang.CMD_DELPOS_USAGE));
                return true;
            }

            String id = args[0];

            // removePosition reports false when no seat has this id, and otherwise deletes and
            // saves the file, so repeating the command with the same id gives the not-found
            // message.
            if (!plugin.getPositionManager().removePosition(id)) {
                p.sendMessage(plugin.getLang().t(Lang.CMD_DELPOS_NOT_FOUND, "id", id));
                return true;
            }

            p.sendMessage(plugin.getLang().t(Lang.CMD_DELPOS_OK, "id", id));

            return true;
        }

        // The console and any other non-player sender end up here, whatever the arguments.
        sender.sendMessage(plugin.getLang().t(Lang.CMD_ONLY_PLAYER));
        return true;
    }
}
