// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.command;

/** A command declared in a plugin.yml; it does nothing until the plug-in sets its executor. */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** A false result sends the usage line of plugin.yml, with <command> replaced by the label. */
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) return false;
        boolean ok = executor.onCommand(sender, this, label, args);
        if (!ok && usage != null && !usage.isEmpty()) sender.sendMessage(usage.replace("<command>", label));
        return ok;
    }
}
