// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
