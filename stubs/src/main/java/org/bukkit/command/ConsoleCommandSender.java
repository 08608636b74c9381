// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The server console as a command sender; what it is sent is printed as "CONSOLE> text". */
public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Bukkit.getServer().print("CONSOLE> " + message); }
    @Override public String getName() { return "CONSOLE"; }
}
